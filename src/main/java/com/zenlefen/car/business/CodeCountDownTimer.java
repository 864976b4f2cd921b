/*
 * Counts down a resend delay, showing the remaining seconds on the code view and locking it and
 * the phone input until the timer ends, then unlocking both.
 */
package com.zenlefen.car.business;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {

    private TextView codeView;
    private EditText phoneInput;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView codeView, EditText phoneInput) {
        super(millisInFuture, countDownInterval);
        this.codeView = codeView;
        this.phoneInput = phoneInput;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (codeView != null) {
            codeView.setClickable(false);
            // Integer division drops the fraction, so 59999 ms left shows as 59.
            codeView.setText((millisUntilFinished / 1000) + "秒");
            phoneInput.setEnabled(false);
        }
    }

    @Override
    public void onFinish() {
        // phoneInput is touched only when codeView is non-null.
        if (codeView != null) {
            codeView.setClickable(true);
            codeView.setText("重新发送");
            phoneInput.setEnabled(true);
        }
    }

}
