/*
 * Converts dp to pixels with the display density, adding 0.5 before truncating so the result
 * rounds to nearest.
 */
package com.raltedor.utils.screen;

import android.content.Context;

/**
 * Screen density conversions.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // E.g. 10 dp at density 1.5 gives 15.5, truncated to 15.
        return (int) (dp * density + 0.5f);
    }
}
