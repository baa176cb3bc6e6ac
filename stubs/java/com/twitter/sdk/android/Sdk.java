// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** Starts kits once each and hands them out by class. */
public final class Sdk {
    private static final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

    private Sdk() {
    }

    /** Starts each kit whose class has not been started yet; later ones of a class are ignored. */
    public static void start(Context context, Kit... toStart) {
        for (Kit kit : toStart) {
            synchronized (kits) {
                if (kits.containsKey(kit.getClass())) {
                    continue;
                }
                kits.put(kit.getClass(), kit);
            }
            kit.start(context);
        }
    }

    /** Same as start. */
    public static void b(Context context, Kit... toStart) {
        start(context, toStart);
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        synchronized (kits) {
            return type.cast(kits.get(type));
        }
    }
}
