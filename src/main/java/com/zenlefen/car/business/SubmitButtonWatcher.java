/*
 * Enables a submit button once the first, second and, when given, third inputs hold text, working
 * as a TextWatcher attached to one of the form's fields. beforeTextChanged stores the watched
 * field's sequence and afterTextChanged reads every input through TextBinder.
 */
package com.zenlefen.car.business;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;

public class SubmitButtonWatcher implements TextWatcher {

    /**
     * thirdInput may be passed as null; submit then needs only the first two inputs.
     */
    private EditText firstInput, secondInput, thirdInput;
    private Button submitButton;
    private Context context;
    private CharSequence previousText;

    public SubmitButtonWatcher(Context context, EditText firstInput, EditText secondInput, EditText thirdInput, Button submitButton) {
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

        // The button is disabled only in the empty branch; non-empty text with a blank field
        // leaves its earlier state.
        if (previousText.length() > 0) {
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
        } else {
            submitButton.setEnabled(false);
            // The text colour is the same as in the enabled state; only the enabled flag changes.
            submitButton.setTextColor(context.getResources().getColor(R.color.app_login));
        }
    }

}
