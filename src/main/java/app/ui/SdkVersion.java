package app.ui;

import android.os.Build;

/** Utilities to check the version of android at runtime. */
public final class SdkVersion {

    /** Detects whether or not android version is recent enough to support honeycomb. */
    public static boolean isHoneycombOrLater() {
        // Only the device's runtime level counts here, not the level the app was compiled against.
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Compares the API level of the running device, so each check is true on the named release and
     * on every later one.
     */
    private static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /** Detects whether or not android version is recent enough to support honeycomb_mr2. */
    public static boolean isHoneycombMr2OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2);
    }

    /** Detects whether or not android version is recent enough to support ice cream sandwich. */
    public static boolean isIceCreamSandwichOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /** Detects whether or not android version is recent enough to support jellybean. */
    public static boolean isJellyBeanOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    /** Detects whether or not android version is recent enough to support KitKat. */
    public static boolean isKitKatOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }
}
