package ly.secret.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text on Twitter: through the Twitter app when it is installed, else through the web
 * tweet page.
 */
public class TwitterUtil {
    private static TwitterUtil sInstance;

    public static TwitterUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterUtil();
        }

        return sInstance;
    }

    /**
     * @param invite true when the text is an invitation rather than a shared post (both are sent the same way)
     */
    public void shareOnTwitter(Context context, String text, boolean invite) {
        Intent intent;

        if (Util.isPackageInstalled(context, "com.twitter.android")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
        }

        context.startActivity(intent);
    }
}
