package o;

import android.content.Context;

/**
 * App start step (AppBootstrap): opens the chat link for this run.
 */
public class jy {

    public static void \u02ca(Context context) {
        kb.\u02ca(context).\u02ca();
    }
}
