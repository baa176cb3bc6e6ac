package ly.secret.android.utils;

import android.content.Context;

/**
 * The second older name of the string lookup (see S).
 */
public class StringResources extends S {
    StringResources(Context context) {
        super(context);
    }

    public static StringResources getInstance(Context context) {
        return new StringResources(context);
    }

    public static StringResources get(Context context) {
        return getInstance(context);
    }

    /**
     * Like Context.getString(int, Object...): the values fill the string's %s slots.
     */
    public String getString(int resourceId, Object... formatArgs) {
        return String.format(getString(resourceId), formatArgs);
    }

    public String formatString(int resourceId, String... parts) {
        return format(resourceId, parts);
    }
}
