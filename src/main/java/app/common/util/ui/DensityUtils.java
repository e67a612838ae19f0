/*
 * Converts density-independent pixels to screen pixels using the display density; the int form
 * rounds, so 3 dp at density 1.5 gives 4.5 and then 5.
 */
package app.common.util.ui;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static float dpToPxFloat(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
