/*
 * Converts dp to pixels and reads the display width, both from the context's display metrics.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;

public class PixelsHelper {

    public static int dpToPx(Context context, int dp) {
        // Rounds the scaled value; for example, 8 dp at density 2.0 gives 16 px, and at 1.5 it
        // gives 12 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Width of the display in pixels.
     */
    public static int getWidthOfDisplay(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
