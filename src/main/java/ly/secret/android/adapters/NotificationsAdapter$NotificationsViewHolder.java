/*
 * Holds the views of one notification list row so NotificationsAdapter can fill the row without
 * repeated lookups. The constructor finds the views every row has: the image, the message text,
 * the three count rows and the read overlay. bindCountViews then finds the five comment avatars,
 * the five heart avatars and the two overflow labels inside whichever count row the adapter has
 * chosen. It gathers each set of five into an array so callers can loop over indexes 0 to 4. The
 * adapter sets notification and post during each bind.
 */
package ly.secret.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.model.ClientNotification;
import ly.secret.android.model.SecretPost;

public class NotificationsAdapter$NotificationsViewHolder
{
  public ImageView avatar;
  public ClientNotification notification;
  public SecretPost post;
  public TextView text;
  public TextView commentOverflowText;
  public ImageView commentAvatar1;
  public ImageView commentAvatar2;
  public ImageView commentAvatar3;
  public ImageView commentAvatar4;
  public ImageView commentAvatar5;
  public TextView heartOverflowText;
  public ImageView heartAvatar1;
  public ImageView heartAvatar2;
  public ImageView heartAvatar3;
  public ImageView heartAvatar4;
  public ImageView heartAvatar5;
  /**
   * Filled only by bindCountViews, so this stays null until that method has run at least once.
   */
  public ImageView[] commentAvatars;
  public ImageView[] heartAvatars;
  public View bothRow;
  public View commentsRow;
  public View heartsRow;
  public View readOverlay;

  /**
   * Looks up only the views shared by every row; the avatar and overflow fields stay null until
   * bindCountViews runs.
   */
  public NotificationsAdapter$NotificationsViewHolder(View view) {
    this.avatar = (ImageView)view.findViewById(R.id.avatar);
    this.text = (TextView)view.findViewById(R.id.text);
    this.bothRow = view.findViewById(R.id.both_row);
    this.commentsRow = view.findViewById(R.id.comments_row);
    this.heartsRow = view.findViewById(R.id.hearts_row);
    this.readOverlay = view.findViewById(R.id.read_overlay);
  }

  /**
   * Each call replaces every avatar and overflow reference with views from the given row, so the
   * holder always points at the row bound most recently. The adapter must call this before
   * bindCountAvatars or animateUnread can show the right row.
   */
  public void bindCountViews(View view) {
    this.heartAvatar1 = (ImageView)view.findViewById(R.id.heart_avatar1);
    this.heartAvatar2 = (ImageView)view.findViewById(R.id.heart_avatar2);
    this.heartAvatar3 = (ImageView)view.findViewById(R.id.heart_avatar3);
    this.heartAvatar4 = (ImageView)view.findViewById(R.id.heart_avatar4);
    this.heartAvatar5 = (ImageView)view.findViewById(R.id.heart_avatar5);
    this.heartOverflowText = ((TextView)view.findViewById(R.id.heart_overflow));
    this.commentAvatar1 = (ImageView)view.findViewById(R.id.comment_avatar1);
    this.commentAvatar2 = (ImageView)view.findViewById(R.id.comment_avatar2);
    this.commentAvatar3 = (ImageView)view.findViewById(R.id.comment_avatar3);
    this.commentAvatar4 = (ImageView)view.findViewById(R.id.comment_avatar4);
    this.commentAvatar5 = (ImageView)view.findViewById(R.id.comment_avatar5);
    this.commentOverflowText = ((TextView)view.findViewById(R.id.comment_overflow));
    this.heartAvatars = new ImageView[] { this.heartAvatar1, this.heartAvatar2, this.heartAvatar3, this.heartAvatar4, this.heartAvatar5 };
    this.commentAvatars = new ImageView[] { this.commentAvatar1, this.commentAvatar2, this.commentAvatar3, this.commentAvatar4, this.commentAvatar5 };
  }
}
