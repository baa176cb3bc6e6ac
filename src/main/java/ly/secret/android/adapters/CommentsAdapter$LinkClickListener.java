/*
 * Receives taps on links that LinkUtils finds in comment text. A secret link opens that secret
 * through the activity, and a link error shows a short toast.
 */
package ly.secret.android.adapters;

import android.content.Intent;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.utils.LinkUtils$OnLinkClickListener;

class CommentsAdapter$LinkClickListener implements LinkUtils$OnLinkClickListener {
    final CommentsAdapter adapter;

    @Override
    public void onSecretLinkClick(String url) {
        Intent intent = new Intent();
        // The clicked link string itself is passed as the secret id extra for the activity to
        // open.
        intent.putExtra("extra_secret_id", url);
        adapter.activity.openSecret(intent);
    }

    @Override
    public void onUrlClick(String url) {

    }

    @Override
    public void onLinkClick() {

    }

    @Override
    public void onLinkError() {
        Toast.makeText(adapter.activity,  R.string.error_viewing_link, Toast.LENGTH_SHORT).show();
    }

    CommentsAdapter$LinkClickListener(CommentsAdapter adapter)
    {
        this.adapter = adapter;
    }
}
