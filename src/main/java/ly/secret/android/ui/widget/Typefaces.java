/*
 * Loads typefaces from app assets once per asset path and keeps them in a process-wide map. The
 * lock around lookup and load means concurrent callers for one path create it only once. A failed
 * load is logged and returns null; it is not cached, so the next call tries again.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import ly.secret.android.utils.Log;

public class Typefaces {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface getTypeface(Context context, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
					cache.put(assetPath, typeface);
				} catch (Exception e) {
					Log.error("Typefaces", "Could not get typeface '" + assetPath + "' because " +
							e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
