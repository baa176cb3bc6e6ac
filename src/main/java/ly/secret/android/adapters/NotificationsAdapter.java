/*
 * Supplies the rows of the notification grid. Each row is a square half the screen width showing a
 * post's image and message, up to five comment avatars, up to five heart avatars, and overflow
 * labels for any count above five. Items come straight from the static SecretCache.sNotifications
 * list. getView inflates a row only when it gets no recycled view, and bindView then fills it.
 * Every holder ever created is kept in viewHolders, which allRead, markAllRead and animateUnread
 * walk. Unread rows start with their avatars invisible; animateUnread fades them in on a staggered
 * schedule and records post ids in animatedIds, so later binds draw those avatars fully opaque.
 */
package ly.secret.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashSet;

import ly.secret.android.R;
import ly.secret.android.model.ClientNotification;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretPost;
import ly.secret.android.utils.S;
import ly.secret.android.utils.SizeUtils;

public class NotificationsAdapter extends BaseAdapter {
  /**
   * Holders are added once, at inflation, and never removed, so this list covers the inflated rows
   * only, not the whole notification list.
   */
  private ArrayList<NotificationsAdapter$NotificationsViewHolder> viewHolders = new ArrayList<>();
  private Context context;
  private LayoutInflater inflater;
  private int screenWidth;
  private int screenWidthDp;
  private String imageUrlSuffix;
  /**
   * Created on the thread that builds the adapter; animateUnread posts its delayed fade-ins here.
   */
  private Handler handler = new Handler();
  /**
   * Post ids whose avatars have already faded in, or whose rows were marked read, so a rebind
   * shows them at full opacity instead of hiding them again.
   */
  private HashSet<String> animatedIds = new HashSet<>();
  private boolean shouldAnimate;
  private View.OnClickListener clickListener;
  private int imageTextColor;

  /**
   * Measures the screen once. For example, a 1080 px wide screen with density 3.0 gives
   * screenWidthDp 360. The image suffix uses integer division before rounding, so 1081 px also
   * yields 540.
   */
  public NotificationsAdapter(Context context, View.OnClickListener clickListener) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.clickListener = clickListener;

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    this.screenWidth = size.x;

    this.imageTextColor = this.context.getResources().getColor(R.color.notification_image_text_color);

    this.screenWidthDp = Math.round(screenWidth / context.getResources().getDisplayMetrics().density);

    // Appended to image URLs to request an image sized to half the screen width
    this.imageUrlSuffix = "=s" + String.valueOf(Math.round(screenWidth / 2)) + "-c";
  }

  /**
   * Called from getView for every row shown. It reads the item at the position and the holder
   * stored in the view's tag.
   */
  public void bindView(View view, int position) {
    Resources res = this.context.getResources();
    ClientNotification notification = (ClientNotification) getItem(position);
    NotificationsAdapter$NotificationsViewHolder holder = (NotificationsAdapter$NotificationsViewHolder) view.getTag();

    // Cancels any image load still pending on a recycled view, so an earlier row's image can't
    // land on this one.
    Glide.clear(holder.avatar);

    SecretPost post = (SecretPost) notification.secret;
    holder.post = post;

    String url = post.getDefaultImage() != null ? post.getDefaultImage() + imageUrlSuffix : post.getDefaultImage();
    if (url != null) {
      Glide.with(context)
          .load(url).animate(R.anim.fade_in).into(holder.avatar);
    } else {
      // Without an image, the drawable is cleared so a recycled row doesn't keep the previous
      // post's picture.
      holder.avatar.setImageDrawable(null);
    }

    holder.text.setText(post.message);

    int maxSP = context.getResources().getInteger(R.integer.notification_max_text_size);
    // The text size scales with the screen's dp width and is applied in DIP units.
    float textSize = SizeUtils.scaleValue(maxSP, screenWidthDp);
    holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

    if (notification.isRead) {
      holder.readOverlay.setAlpha(0.8f);
    } else {
      holder.readOverlay.setAlpha(0f);
    }

    if (post.hasImage()) {
      holder.text.setTextColor(res.getColor(R.color.white));
    } else {
      holder.text.setTextColor(Color.BLACK);
    }

    holder.notification = notification;


    // Picks one of four layouts: both counts, comments only, hearts only, or none. In each case
    // bindCountViews is pointed at the visible row before bindCountAvatars reads the holder's
    // arrays.
    if (notification.numComments > 0 && notification.numHearts > 0) {
      holder.bindCountViews(holder.bothRow);
      holder.bothRow.setVisibility(View.VISIBLE);
      holder.commentsRow.setVisibility(View.GONE);
      holder.heartsRow.setVisibility(View.GONE);

      holder.bothRow.findViewById(R.id.both_comments_icon).setVisibility(View.VISIBLE);
      holder.bothRow.findViewById(R.id.both_hearts_icon).setVisibility(View.VISIBLE);

      bindCountAvatars(holder, notification, post);

      // Size the comment container to fit the comment avatars
      View commentContainer = holder.bothRow.findViewById(R.id.comment_container);
      int avatarSize = res.getDrawable(R.drawable.comment_avatar).getMinimumWidth();
      int margin = res.getDimensionPixelOffset(R.dimen.small_margin);
      // The container is as wide as the shown avatars plus the gaps between them, with at most
      // five avatars. For example, 3 comments, 20 px avatars and a 4 px margin give 3*20 + 2*4 =
      // 68 px.
      int containerSize = (avatarSize * Math.min(notification.numComments, 5)) + ((Math.min(notification.numComments, 5) - 1) * margin);
      RelativeLayout.LayoutParams commentContainerLayoutParams = (RelativeLayout.LayoutParams) commentContainer.getLayoutParams();
      commentContainerLayoutParams.width = containerSize;
      commentContainer.setLayoutParams(commentContainerLayoutParams);

    } else if (notification.numComments > 0) {
      holder.bothRow.setVisibility(View.GONE);
      holder.commentsRow.setVisibility(View.VISIBLE);
      holder.heartsRow.setVisibility(View.GONE);
      holder.bindCountViews(holder.commentsRow);
      bindCountAvatars(holder, notification, post);

    } else if (notification.numHearts > 0) {
      holder.bothRow.setVisibility(View.GONE);
      holder.commentsRow.setVisibility(View.GONE);
      holder.heartsRow.setVisibility(View.VISIBLE);
      holder.bindCountViews(holder.heartsRow);
      bindCountAvatars(holder, notification, post);

    } else {
      holder.bothRow.setVisibility(View.GONE);
      holder.commentsRow.setVisibility(View.GONE);
      holder.heartsRow.setVisibility(View.GONE);
    }

    // animateUnread walks every holder, not just this row, so each bind can schedule fades for all
    // unread rows.
    if (shouldAnimate) {
      animateUnread();
    }
  }

  /**
   * For each count above zero, shows the first min(count, 5) avatars and hides the rest. If a
   * count is zero, that section's views are left untouched. Avatars and overflow labels of unread
   * rows whose post id is not yet in animatedIds start fully transparent, waiting for
   * animateUnread.
   */
  private void bindCountAvatars(NotificationsAdapter$NotificationsViewHolder holder, ClientNotification notification, SecretPost post) {
    boolean isRead = notification.isRead;

    if (notification.numComments > 0) {
      for (int i = 0; i < 5; i++) {
        // The same test as i < numComments. With 3 comments, indexes 0 to 2 are shown and 3 and 4
        // are hidden.
        if (i <= notification.numComments - 1) {
          ImageView image = holder.commentAvatars[i];
          if (post.hasImage()) {
            image.setImageResource(R.drawable.comment_avatar);
          } else {
            image.setImageResource(R.drawable.comment_avatar_dark);
          }
          image.setVisibility(View.VISIBLE);
          if (isRead || wasAnimated(holder.post.id)) {
            image.setAlpha(1f);
          } else {
            image.setAlpha(0f);
          }
        } else {
          holder.commentAvatars[i].setVisibility(View.GONE);
        }
      }

      // The label carries the count beyond the five avatars. With 8 comments it is formatted with
      // "3".
      if (notification.numComments > 5) {
        holder.commentOverflowText.setVisibility(View.VISIBLE);

        if (isRead || wasAnimated(holder.post.id)) {
          holder.commentOverflowText.setAlpha(1f);
        } else {
          holder.commentOverflowText.setAlpha(0f);
        }

        if (post.hasImage()) {
          holder.commentOverflowText.setBackgroundResource(R.drawable.notification_comment_overflow);
          holder.commentOverflowText.setTextColor(imageTextColor);
        } else {
          holder.commentOverflowText.setBackgroundResource(R.drawable.notification_comment_overflow_dark);
          holder.commentOverflowText.setTextColor(Color.WHITE);
        }

        String text = S.from(context).format(R.string.num_unread_notifications, "num_unread_notifications", String.valueOf(notification.numComments - 5));
        holder.commentOverflowText.setText(text);
      } else {
        holder.commentOverflowText.setVisibility(View.GONE);
      }
    }

    // Mirrors the comment section above, using the heart counts, drawables and views.
    if (notification.numHearts > 0) {
      for (int i = 0; i < 5; i++) {
        if (i <= notification.numHearts - 1) {
          ImageView image = holder.heartAvatars[i];
          if (post.hasImage()) {
            image.setImageResource(R.drawable.heart_avatar);
          } else {
            image.setImageResource(R.drawable.heart_avatar_dark);
          }
          image.setVisibility(View.VISIBLE);
          if (isRead || wasAnimated(holder.post.id)) {
            image.setAlpha(1f);
          } else {
            image.setAlpha(0f);
          }
        } else {
          holder.heartAvatars[i].setVisibility(View.GONE);
        }
      }

      if (notification.numHearts > 5) {
        holder.heartOverflowText.setVisibility(View.VISIBLE);

        if (isRead || wasAnimated(holder.post.id)) {
          holder.heartOverflowText.setAlpha(1f);
        } else {
          holder.heartOverflowText.setAlpha(0f);
        }

        if (post.hasImage()) {
          holder.heartOverflowText.setBackgroundResource(R.drawable.notification_heart_overflow);
          holder.heartOverflowText.setTextColor(imageTextColor);
        } else {
          holder.heartOverflowText.setBackgroundResource(R.drawable.notification_heart_overflow_dark);
          holder.heartOverflowText.setTextColor(Color.WHITE);
        }

        String text = S.from(context).format(R.string.num_unread_notifications, "num_unread_notifications", String.valueOf(notification.numHearts - 5));
        holder.heartOverflowText.setText(text);
      } else {
        holder.heartOverflowText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fades the view to full opacity over 400 ms; a null view is ignored.
   */
  public void fadeIn(View view) {
    if (view != null) {
      view.animate()
      .alpha(1.0f)
      .setDuration(400)
      .start();
    }
  }

  @Override
  public int getCount() {
    // Reads the shared static list on every call, so changes to it take effect only after
    // notifyDataSetChanged.
    return SecretCache.sNotifications.size();
  }

  @Override
  public Object getItem(int pos) {
    return SecretCache.sNotifications.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    return pos;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;

    // Rows are sized and wired only on inflation. A recycled view keeps its size, click listener
    // and holder, and only bindView runs again.
    if (view == null) {
      view = inflater.inflate(R.layout.list_item_notification, parent, false);
      view.setOnClickListener(this.clickListener);

      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.height = this.screenWidth / 2;
      params.width = this.screenWidth / 2;
      view.setLayoutParams(params);

      final NotificationsAdapter$NotificationsViewHolder viewHolder = new NotificationsAdapter$NotificationsViewHolder(view);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.avatar.getLayoutParams();
      lp.width = this.screenWidth / 2;
      lp.height = this.screenWidth / 2;
      viewHolder.avatar.setLayoutParams(lp);

      view.setTag(viewHolder);
      viewHolders.add(viewHolder);

      RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) viewHolder.text.getLayoutParams();
      // The text takes 87.5% of the cell width. On a 1080 px screen the cell is 540 px, so the
      // text is 472 px wide.
      textViewParams.width = (int)((this.screenWidth / 2.0f) * 0.875);
      viewHolder.text.setLayoutParams(textViewParams);
    }

    bindView(view, position);
    return view;
  }

  /**
   * Checks only the notifications held by inflated rows. Rows never inflated are not consulted, so
   * the result can be true while other cached notifications are unread.
   */
  public boolean allRead() {
    for (NotificationsAdapter$NotificationsViewHolder viewHolder : viewHolders) {
      if (! viewHolder.notification.isRead) {
        return false;
      }
    }
    return true;
  }

  /**
   * Marks the notification held by each inflated holder as read, then rebinds so the read overlay
   * shows on every visible row.
   */
  public void markAllRead() {
    for (NotificationsAdapter$NotificationsViewHolder viewHolder : viewHolders) {
      viewHolder.notification.isRead = true;
    }
    notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  // Fades in the avatars of unread notifications one after another
  public void animateUnread() {
    // For row i, each avatar fades in at i*100 ms (0, 100, … 400 ms), with comments and hearts in
    // step, and the overflow labels follow at 600 ms.
    for (final NotificationsAdapter$NotificationsViewHolder viewHolder : viewHolders) {
      final ClientNotification notification = viewHolder.notification;
      if (!notification.isRead) {
        // Recorded before the fades run, so any bind after this draws the row's avatars opaque
        // even if the fade hasn't fired yet.
        animatedIds.add(viewHolder.post.id);
        for (int i = 0; i < 5; i++) {
          final int index = i;

          if (i <= notification.numComments - 1) {
            this.handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                fadeIn(viewHolder.commentAvatars[index]);
              }
            }, (i * 100) + 0);
          }

          if (i <= notification.numHearts - 1) {
            this.handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                fadeIn(viewHolder.heartAvatars[index]);
              }
            }, (i * 100) + 0);
          }
        }

        if (notification.numComments > 5) {
          this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              fadeIn(viewHolder.commentOverflowText);
            }
          }, (6 * 100) + 0);
        }

        if (notification.numHearts > 5) {
          this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              fadeIn(viewHolder.heartOverflowText);
            }
          }, (6 * 100) + 0);
        }
      }
    }
  }

  /**
   * Looks up by post id, so holders showing the same post share this state.
   */
  public boolean wasAnimated(String id) {
    return this.animatedIds.contains(id);
  }

  /**
   * Records the id and dims the row at once without rebinding; the next bind keeps the avatars
   * opaque.
   */
  public void markRead(NotificationsAdapter$NotificationsViewHolder viewHolder) {
    this.animatedIds.add(viewHolder.post.id);
    viewHolder.notification.isRead = true;
    viewHolder.readOverlay.setAlpha(0.8f);
  }

  /**
   * While true, every bindView call also runs animateUnread.
   */
  public void setShouldAnimate(boolean shouldAnimate) {
    this.shouldAnimate = shouldAnimate;
  }
}
