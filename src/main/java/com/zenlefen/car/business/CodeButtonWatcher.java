/*
 * Enables a verification-code button and a submit button as a form's fields fill in, working as a
 * TextWatcher on one of those fields. beforeTextChanged keeps the watched field's sequence in
 * previousText, and afterTextChanged reads all the inputs through TextBinder to set each button's
 * state. The code button, when one was given, depends only on the first input. Submit needs the
 * first and second inputs, plus the third when one was given.
 */
package com.zenlefen.car.business;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;

public class CodeButtonWatcher implements TextWatcher {

    /**
     * thirdInput is set only by the constructor that takes three EditTexts; otherwise it stays
     * null and submit ignores it.
     */
    private EditText firstInput, secondInput, thirdInput;
    private Button submitButton;
    private Context context;
    private CharSequence previousText;
    /**
     * Set only by the constructor that takes it; while null, every code-button step is skipped.
     */
    private TextView codeButton;

    public CodeButtonWatcher(Context context, EditText firstInput, EditText secondInput, Button submitButton) {
        this.context = context;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.submitButton = submitButton;
    }

    public CodeButtonWatcher(Context context, EditText firstInput, EditText secondInput, Button submitButton, TextView codeButton) {
        this.context = context;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.submitButton = submitButton;
        this.codeButton = codeButton;
    }
    public CodeButtonWatcher(Context context, EditText firstInput, EditText secondInput, EditText thirdInput, Button submitButton) {
        this.context = context;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.submitButton = submitButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String firstText = TextBinder.getText(firstInput);
        String secondText = TextBinder.getText(secondInput);
        String thirdText = TextBinder.getText(thirdInput);

        // Only the empty branch below disables the buttons; non-empty text with some field still
        // blank leaves them as an earlier call set them.
        if (previousText.length() > 0) {
            if (!TextUtils.isEmpty(firstText)) {
                if (codeButton != null) {
                    codeButton.setEnabled(true);
                    codeButton.setTextColor(context.getResources().getColor(R.color.white));
                    codeButton.setBackgroundResource(R.drawable.stroke_white_bg);
                }

                // Within the outer check the first test already holds, so this depends only on the
                // second input.
                if (!TextUtils.isEmpty(firstText) && !TextUtils.isEmpty(secondText)) {
                    if (thirdInput != null) {
                        if (!TextUtils.isEmpty(thirdText)) {
                            submitButton.setEnabled(true);
                            submitButton.setTextColor(context.getResources().getColor(R.color.app_login));
                        }
                    }else {
                        submitButton.setEnabled(true);
                        submitButton.setTextColor(context.getResources().getColor(R.color.app_login));
                    }
                }
            }
        } else {
            if (codeButton != null) {
                codeButton.setEnabled(false);
                codeButton.setTextColor(context.getResources().getColor(R.color.app_code_default));
                codeButton.setBackgroundResource(R.drawable.stroke_default_bg);
            }
            // Submit's text colour is the same in both states; only the enabled flag differs.
            submitButton.setEnabled(false);
            submitButton.setTextColor(context.getResources().getColor(R.color.app_login));
        }
    }
}
