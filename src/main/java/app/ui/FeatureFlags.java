package app.ui;

/**
 * Client-side switches. No experiment from the server names the short menu icon, so it is off
 * and TitleBarView shows the plain menu icon without the dot.
 */
public class FeatureFlags {
    public static boolean isShortIconEnabled() {
        return false;
    }
}
