/*
 * Loads typefaces from app assets and caches them by path in one static table shared by all
 * callers. Lookups and loads hold the table's lock, so each path is created at most once even
 * across threads.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceLoader {
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable();

    public static Typeface loadTypeface(Context context, String emojiFontPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(emojiFontPath)) {
                // A failed load is logged and returns null without caching, so the next call for
                // the same path tries again.
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), emojiFontPath);
                    typefaceCache.put(emojiFontPath, typeface);
                } catch (Exception e) {
                    Logger.logError("Typefaces", "Could not get typeface '" + emojiFontPath + "' because " + e.getMessage());
                    return null;
                }
            }
            Typeface typeface = typefaceCache.get(emojiFontPath);
            return typeface;
        }
    }
}
