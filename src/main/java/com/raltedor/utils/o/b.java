package com.raltedor.utils.o;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class b {

    /**
     * Shows the text as a short Toast.
     */
    public static void a(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
