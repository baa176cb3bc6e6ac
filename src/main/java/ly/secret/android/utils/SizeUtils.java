package ly.secret.android.utils;

import android.content.Context;

import app.ui.ChatUtils;
import app.ui.DisplayUtils;

/**
 * The older family's size helpers: pixel conversion and density image URLs pass to app.ui.
 */
public class SizeUtils {
    /**
     * The screen width in dp that the design sizes were made for.
     */
    private static final float BASE_WIDTH_DP = 320f;

    public static int dpToPx(Context context, int dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static String getDensityImageName(Context context, String url) {
        return ChatUtils.getDensityImageUrl(context, url);
    }

    public static String getScaledImageUrl(Context context, String url) {
        return ChatUtils.getDensityImageUrl(context, url);
    }

    /**
     * Scales a design size in proportion to the screen width in dp.
     */
    public static float scaleValue(int value, int screenWidthDp) {
        return value * screenWidthDp / BASE_WIDTH_DP;
    }
}
