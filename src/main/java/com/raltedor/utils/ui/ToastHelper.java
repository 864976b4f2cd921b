/*
 * Wraps Toast.makeText with LENGTH_SHORT so a message shows with one static call.
 */
package com.raltedor.utils.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class ToastHelper {

    /**
     * Shows the text as a short Toast.
     */
    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
