/*
 * Static pass-throughs for TextView text, so any TextView subclass can be set and read with one
 * call.
 */
package com.raltedor.utils.ui;

import android.widget.TextView;

/**
 * Text of TextViews (and so of EditTexts and Buttons).
 */
public class TextBinder {

    /**
     * Sets the view's text.
     */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /**
     * Returns the view's text as a String; null for no view (the input watchers read their optional
     * third field this way).
     */
    public static String getText(TextView view) {
        // toString() turns the view's CharSequence into a plain String, dropping any spans.
        return view == null ? null : view.getText().toString();
    }
}
