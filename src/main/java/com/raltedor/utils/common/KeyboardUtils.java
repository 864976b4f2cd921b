/*
 * Hides the soft keyboard through the system input method service.
 */
package com.raltedor.utils.common;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helper.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the soft keyboard shown for the window of this view. */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the view, so any view in that window works; flags are 0.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
