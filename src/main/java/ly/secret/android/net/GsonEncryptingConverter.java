package ly.secret.android.net;

import android.content.Context;

import retrofit.converter.GsonConverter;

import ly.secret.android.utils.Util;

/**
 * Retrofit converter of the older API client: bodies go through the app's shared Gson
 * (Util.getGson). The code names no encryption scheme (Constants.ENC_HEADER is declared but never
 * sent), so bodies are plain JSON.
 */
public class GsonEncryptingConverter extends GsonConverter {
    private static Context context;

    public GsonEncryptingConverter() {
        super(Util.getGson());
    }

    /**
     * Called once at start-up (InitializationUtil); keeps the application context.
     */
    public static void initMagic(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
