/*
 * Holds the views of a pending post row; the constructor finds only the two thumbnail images, and
 * the other fields keep their Java defaults until assigned.
 */
package ly.secret.android.adapters;

import android.view.View;
import android.widget.ImageView;

import ly.secret.android.R;

public class PendingPostViewHolder extends BasePostViewHolder {
  public PostListItem item;
  public int position;
  public long createdAt;
  public ImageView thumbnail;
  public ImageView mediaThumbnail;
  public View pendingIndicator;

  public PendingPostViewHolder(View view) {
    this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
    this.mediaThumbnail = (ImageView)view.findViewById(R.id.media_thumbnail);
  }
}
