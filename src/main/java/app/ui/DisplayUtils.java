package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int defaultDensityDpi = DisplayMetrics.DENSITY_XHIGH;

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp      A value in dp (Density Independent Pixel) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent dp equivalent to px value
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Adding 0.5 rounds non-negative results to the nearest pixel. For example, 3dp at density
        // 1.5 is 4.5, which becomes 5.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);

        return px;
    }

    public static String getDensityBucket(Context context) {
        String bucket = null;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                bucket = "hdpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                bucket = "xhdpi";
                break;

            // Falls through, so xxxhdpi devices are reported as "xxhdpi".
            case DisplayMetrics.DENSITY_XXHIGH:

            case DisplayMetrics.DENSITY_XXXHIGH:
                bucket = "xxhdpi";
                break;

            default:
                // Non-standard densities below xhdpi, such as 160 or 280, map to "hdpi". Those at
                // or above it, such as 400, map to "xxhdpi".
                if (densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                    bucket = "hdpi";
                } else if (densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                    bucket = "xhdpi";
                } else {
                    bucket = "xxhdpi";
                }
        }

        return bucket;
    }

    public static int getScreenHeight(Context c) {
        int height = c.getResources().getDisplayMetrics().heightPixels;

        return height;
    }

    public static int getScreenWidth(Context c) {
        int width = c.getResources().getDisplayMetrics().widthPixels;

        return width;
    }
}
