package com.raltedor.utils.o;

import android.widget.TextView;

/**
 * Text of TextViews (and so of EditTexts and Buttons).
 */
public class c {

    /**
     * Sets the view's text.
     */
    public static void a(TextView view, CharSequence text) {
        view.setText(text);
    }

    /**
     * Returns the view's text as a String; null for no view (the input watchers read their optional
     * third field this way).
     */
    public static String a(TextView view) {
        return view == null ? null : view.getText().toString();
    }
}
