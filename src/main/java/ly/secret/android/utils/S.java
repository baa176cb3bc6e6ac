package ly.secret.android.utils;

import android.content.Context;

import app.ui.LocalizedStrings;

/**
 * The older family's string lookup: each call passes to app.ui.LocalizedStrings, so runtime
 * translations and {{name}} placeholders work the same in both families. Id 0 gives null.
 */
public class S {
    final LocalizedStrings strings;

    S(Context context) {
        strings = LocalizedStrings.getInstance(context);
    }

    public static S getInstance(Context context) {
        return new S(context);
    }

    public static S from(Context context) {
        return getInstance(context);
    }

    public static S with(Context context) {
        return getInstance(context);
    }

    public String getString(int resourceId) {
        return strings.getString(resourceId);
    }

    /**
     * One value fills the first placeholder; otherwise name/value pairs, as in
     * LocalizedStrings.getFormattedString.
     */
    public String format(int resourceId, String... parts) {
        return strings.getFormattedString(resourceId, parts);
    }
}
