/*
 * Converts dp to pixels using the display density of the context's resources.
 */
package pl.melrimex.utils;

import android.content.Context;

public final class DipConverter {

    private DipConverter() {
    }

    /**
     * Density-independent pixels to pixels, rounded: 12dp at density 1.5 gives 18.
     */
    public static int dipToPx(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
