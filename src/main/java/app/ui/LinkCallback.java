/*
 * Handles taps on links in comment text. A secret link becomes an Intent carrying the id under
 * extra_secret_id, handed to the adapter's interaction listener, and a link failure shows a short
 * toast.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.utils.LinkUtils;

class LinkCallback implements LinkUtils.Listener {
  final StreamItemAdapter adapter;

  LinkCallback(StreamItemAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onSecretClicked(String secretId) {
    Intent intent = new Intent();
    intent.putExtra("extra_secret_id", secretId);
    adapter.interactionListener.handleIntent(intent);
  }

  /**
   * Taps on user links and the start of a link are ignored.
   */
  @Override
  public void onUserClicked(String userId) {

  }

  @Override
  public void onLinkStart() {

  }

  @Override
  public void onLinkError() {
    Toast.makeText(adapter.activity, R.string.link_click_error, Toast.LENGTH_SHORT).show();
  }
}
