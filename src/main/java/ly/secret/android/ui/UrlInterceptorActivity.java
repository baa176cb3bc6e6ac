/*
 * Turns an incoming view link into a MainActivity launch that opens the post named by the link's
 * last path segment, then closes itself. Both the launching intent and intents delivered later
 * through onNewIntent go through handleIntent.
 */
package ly.secret.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.ui.Logger;

public class UrlInterceptorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    void handleIntent(Intent i) {
        if (i == null)
            return;

        if (Intent.ACTION_VIEW.equals(i.getAction()) || Intent.CATEGORY_BROWSABLE.equals(i.getAction())) {
            Uri uri = i.getData();
            Logger.logVerbose("s", "uri? " + uri.toString());
            // For a path like /p/abc the last segment "abc" becomes the post id.
            String secretId = uri.getLastPathSegment();

            Intent j = new Intent(this, MainActivity.class);
            // MainActivity reads only EXTRA_ACTION_GOTO; this action loads the post and opens it.
            j.putExtra(MainActivity.EXTRA_ACTION_GOTO, "push_lightbox_activity");
            j.putExtra(MainActivity.EXTRA_POST_ID, secretId);
            // Appending the id's hashCode gives each post its own action string; a null id leaves
            // only the bare prefix.
            j.setAction("action_secret_or_stream" + (secretId == null ? "" : secretId.hashCode()));
            // An existing MainActivity in the task is brought to the front, with the activities
            // above it cleared, and receives this intent via onNewIntent.
            j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(j);
            finish();
        }
    }
}
