package ly.secret.android.utils;

import android.content.Context;

import ly.secret.android.net.GsonEncryptingConverter;
import ly.secret.android.ui.feed.ImageEffects;

/**
 * Utility class used initialize many of the utility classes required by the
 * rest of the code base. It is initialized only once.
 * 
 */
public class InitializationUtil {

    /**
     * Set only after every module below has started. If one of them throws, the flag stays false
     * and the next call retries all of them.
     */
    private static boolean initialized = false;

    /**
     * Initialize each of the sub-modules. Only does actual initializations it
     * has not been done.
     */
    public static void init(Context context) {
        if (!initialized) {
            GcmUtil.init(context);
            LocalizationUtil.getInstance(context);
            S.getInstance(context);
            ImageEffects.getInstance(context);
            Util.getRenderScript(context);
            Util.getGson();
            MixPanel.getInstance(context);
            GsonEncryptingConverter.initMagic(context);
            LocManager.getInstance(context);

            // Setup that does not need the UI thread runs here, after the synchronous inits above.
            new LazyInitializerUtil(context).execute();

            initialized = true;

        }
    }

}
