/*
 * Shows one-time coachmark tooltips over a dimmed overlay, either on a comment list (showOnList)
 * or on a feed post row (showCoachmark). Both paths attach the same reused overlay, pointer marker
 * and message views to a parent, detaching them from any earlier parent first. The "got it" button
 * stores -1 for the current type so shouldShow never returns true again. dismiss stores the
 * current time, which lets the type show again after 24 hours. hideCoachmark undoes the post-row
 * path, and reset undoes the list path, including re-enabling the list.
 */
package ly.secret.android.ui.coachmarks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ly.secret.android.R;
import ly.secret.android.adapters.FeedAdapter;
import ly.secret.android.adapters.PostViewHolder;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretPost;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.widget.AdvancedButton;
import ly.secret.android.utils.SizeUtils;
import ly.secret.android.utils.Util;

public class Coachmarks {

  /**
   * A single shared instance, replaced whenever getInstance is called with a different Context
   * object.
   */
  private static Coachmarks instance;
  /**
   * Set by showOnList once a comment target is chosen and cleared by reset; read through isActive.
   */
  private boolean active;
  /**
   * The type last shown; dismiss and the got-it listener read it to decide which preference key to
   * write.
   */
  CoachmarkType type;
  /**
   * Only assigned for HEART and MENU, which draw this extra image instead of raising the target
   * view.
   */
  private ImageView pointerView;
  private FrameLayout.LayoutParams pointerParams;
  private LayoutInflater inflater;
  private SharedPreferences prefs;
  private Context context;
  /**
   * Inflated lazily by createCoachmarkView and reused for every coachmark, so its text and click
   * listener are rewritten each time.
   */
  private View coachmarkView;
  /**
   * Created once with a fixed id so the list-mode message can be aligned to its bottom with
   * addRule.
   */
  private ImageView markerView;
  private TransparentPanel overlayPanel;
  FrameLayout.LayoutParams overlayParams;
  /**
   * Remembered by showOnList so reset can re-enable it and allow touch interception again.
   */
  private ListView listView;
  private ImageView iconView;
  private ListView feedList;
  private FeedAdapter feedAdapter;
  public PostViewHolder currentHolder;
  /** True while a coachmark is on screen. */
  public boolean coachmarkShowing;
  private FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  public SecretPost post;


  private Coachmarks(Context context, ListView listView, FeedAdapter adapter) {
    feedList = listView;
    this.context = context;
    feedAdapter = adapter;
    inflater = LayoutInflater.from(context);
    prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    markerView = new ImageView(this.context);
    markerView.setId(1145643);
    markerView.setBackgroundResource(R.drawable.coachmark_pointer);
    overlayPanel = new TransparentPanel(this.context);
    overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  /**
   * The Context is compared by reference; while it stays the same, the listView and adapter passed
   * in later calls are ignored.
   */
  public static Coachmarks getInstance(Context context, ListView listView, FeedAdapter adapter) {
    if (instance == null || instance.context != context) {
      instance = new Coachmarks(context, listView, adapter);
    }

    return instance;
  }

  public enum CoachmarkType {
    /**
     * The first value is passed to getString in createCoachmarkView as the message text. The
     * second is the view to point at, and the third is the preference key holding the last-shown
     * time.
     */
    HEART(2131558674, R.id.heart_item, "coachmark_heart"),
    MENU(2131558676, R.id.overflow_item, "coachmark_menu"),
    STARRED_SECRET(2131558677, R.id.post_header, "coachmark_starred"),
    THREE_OR_MORE(2131558673, R.id.post_header, "coachmark_friend_loved"),
    YOUR_CIRCLE(2131558675, R.id.post_header, "coachmark_your_circle"),
    UNIQUE_ICON(2131558461, R.id.symbol_view, "coachmark_unique_icon"),
    CROWN_AVATAR(2131558459, R.id.symbol_view, "coachmark_crown_avatar"),
    NOTIFICATION(2131558460, -1, "coachmark_notification");

    private int layoutRes;
    private int targetId;
    private String prefKey;

    CoachmarkType(int layoutRes, int targetId, String prefKey) {
      this.layoutRes = layoutRes;
      this.targetId = targetId;
      this.prefKey = prefKey;
    }

    public int getLayoutRes() {
      return layoutRes;
    }

    public int getTargetId() {
      return targetId;
    }

    public String getPrefKey() {
      return prefKey;
    }
  }

  public void showOnList(MainActivity activity, ListView listView) {
    // Needs at least one laid-out child, because the target view is read from the list's children.
    if (listView.getChildCount() < 1) {
      return;
    }
    // With no holder set, the got-it button takes the reset path instead of hideCoachmark.
    currentHolder = null;

    int childToPick = -1;

    int firstItem = listView.getFirstVisiblePosition();
    int lastItem = listView.getLastVisiblePosition();
    // Example: visible positions 4 to 10 give middle position 7, checked first for UNIQUE_ICON.
    int middleItem = (firstItem+lastItem)/2;

    // Items are cast to SecretComment; a non-author comment in the middle gets UNIQUE_ICON.
    if (listView.getItemAtPosition(middleItem) != null && !((SecretComment) listView.getItemAtPosition(middleItem)).author && shouldShow(CoachmarkType.UNIQUE_ICON)) {
      childToPick = middleItem;
      type = CoachmarkType.UNIQUE_ICON;
    } else {

      if (shouldShow(CoachmarkType.CROWN_AVATAR)) {
        // CROWN_AVATAR scans from three rows below the first visible position up to, but not
        // including, the last; with 4 to 10 that checks 7, 8 and 9.
        for (int i = firstItem+3; i < lastItem; i++) {
          if (listView.getItemAtPosition(i) != null && ((SecretComment) listView.getItemAtPosition(i)).author) {
            childToPick = i;
            type = CoachmarkType.CROWN_AVATAR;
            break;
          }
        }
      }
    }
    if (childToPick >= 0) {
      // Disabling the list and blocking touch interception freezes scrolling while the coachmark
      // is up; reset reverses both.
      listView.setEnabled(false);
      this.listView = listView;
      listView.requestDisallowInterceptTouchEvent(true);
      active = true;
      // Converts the adapter position to a child index, because getChildAt counts only visible
      // children.
      View child = listView.getChildAt(childToPick-firstItem);
      View icon = child.findViewById(R.id.symbol_view);
      if (icon != null) {
        // The marker is 12 dp wider than the icon, starts 6 dp to its left and sits 28 dp above
        // its top within the list's parent.
        RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(icon.getWidth()+SizeUtils.dpToPx(context, 12), SizeUtils.dpToPx(context, 28));
        markerParams.leftMargin = (int) icon.getX() - SizeUtils.dpToPx(context, 6);
        markerParams.topMargin = icon.getTop() + child.getTop() - SizeUtils.dpToPx(context, 28);
        // Assumes the list sits directly inside a RelativeLayout, since the overlay, marker, icon
        // copy and message are all added there.
        RelativeLayout parent = (RelativeLayout) listView.getParent();
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.leftMargin = SizeUtils.dpToPx(context, 20);
        messageParams.rightMargin = SizeUtils.dpToPx(context, 20);
        View coachmarkView = createCoachmarkView(type);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (overlayPanel.getParent() != null) {
          ((ViewGroup)overlayPanel.getParent()).removeView(overlayPanel);
        }
        parent.addView(overlayPanel, backgroundParams);
        if (markerView.getParent() != null) {
          ((ViewGroup)markerView.getParent()).removeView(markerView);
        }
        parent.addView(markerView, markerParams);
        // A copy of the comment's avatar is drawn above the overlay at the icon's position so it
        // stays visible through the dimming.
        iconView = new ImageView(context);
        int padding = SizeUtils.dpToPx(context, 6);
        iconView.setPadding(padding, padding, padding, padding);
        SecretComment currentComment = (SecretComment) listView.getItemAtPosition(childToPick);
        if (currentComment.author) {
          iconView.setColorFilter(Color.WHITE);
          iconView.setImageResource(R.drawable.sky_100);
          Drawable blue_background = context.getResources().getDrawable(R.drawable.comment_sender_message_bubble_with_shadow);
          blue_background.setColorFilter(Color.rgb(88, 182, 225), PorterDuff.Mode.SRC_ATOP);
          Util.setViewBackground(iconView, blue_background);
        } else {
          int colorFilter = Color.rgb(currentComment.avatarColorR, currentComment.avatarColorG, currentComment.avatarColorB);
          iconView.setColorFilter(colorFilter);
          Glide.with(context).load(currentComment.getAvatarSymbolUrl(context)).into(iconView);
          Drawable blue_background = context.getResources().getDrawable(R.drawable.comment_sender_message_bubble_with_shadow);
          blue_background.setColorFilter(Color.argb(64, currentComment.avatarColorR, currentComment.avatarColorG, currentComment.avatarColorB), PorterDuff.Mode.SRC_ATOP);
          Util.setViewBackground(iconView, blue_background);
        }
        // avatar_size_extra_small is converted from pixels to dp, 4 dp is added, and the result is
        // converted back to pixels for a square size.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(SizeUtils.dpToPx(context, (int)(context.getResources().getDimension(R.dimen.avatar_size_extra_small)/context.getResources().getDisplayMetrics().density)+4), SizeUtils.dpToPx(context, (int)(context.getResources().getDimension(R.dimen.avatar_size_extra_small)/context.getResources().getDisplayMetrics().density)+4));
        iconParams.leftMargin = icon.getLeft() + child.getLeft() - SizeUtils.dpToPx(context, 2);
        iconParams.topMargin = icon.getTop() + child.getTop() + SizeUtils.dpToPx(context, 6) - SizeUtils.dpToPx(context, 2);
        parent.addView(iconView, iconParams);
        messageParams.addRule(RelativeLayout.ALIGN_BOTTOM, markerView.getId());
        // The message's bottom edge is aligned with the marker's and raised 28 dp, which equals
        // the marker's height, so the text sits directly above the marker.
        messageParams.bottomMargin = SizeUtils.dpToPx(context, 28);
        if (coachmarkView.getParent() != null) {
          ((ViewGroup)coachmarkView.getParent()).removeView(coachmarkView);
        }
        parent.addView(coachmarkView, messageParams);
        coachmarkView.animate().setDuration(100).alpha(1.0f);
        markerView.animate().setDuration(100).alpha(1.0f);
      }
    }
  }

  /**
   * Target sizes are read here, so the row must already be laid out.
   */
  public void showCoachmark(CoachmarkType type, final PostViewHolder holder, SecretPost post) {
    // The holder is flagged as selected here; hideCoachmark clears the flag.
    currentHolder = holder;
    currentHolder.isSelected = true;
    this.type = type;
		FrameLayout tooltipHolder = (FrameLayout) currentHolder.itemView.findViewById(R.id.post_details);
    View parentView = tooltipHolder.findViewById(type.getTargetId());
    FrameLayout.LayoutParams markerParams = null;
    switch (type) {
      case HEART:
	      // HEART places the marker above the target by the target's height plus the speech
	      // height. Its left edge is the target's screen X minus a quarter of its width, for
	      // example 200 - 80 / 4 = 180.
	      markerParams = new FrameLayout.LayoutParams(parentView.getWidth(), SizeUtils.dpToPx(context, 28), Gravity.BOTTOM);
        markerParams.bottomMargin = parentView.getHeight() +
          context.getResources().getDimensionPixelOffset(R.dimen.coachmark_speech_height);
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        markerParams.leftMargin = location[0] - parentView.getWidth() / 4;
        pointerView = new ImageView(context);
        pointerView.setImageResource(R.drawable.highlight_heart);
        // The heart highlight is drawn at half scale over the target, sitting just above the
        // speech bubble area.
        pointerView.setScaleX(0.5f);
        pointerView.setScaleY(0.5f);
        pointerParams = new FrameLayout.LayoutParams(parentView.getWidth(), parentView.getHeight(), Gravity.BOTTOM);
        pointerParams.leftMargin = location[0] - parentView.getWidth() / 4;
        pointerParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.coachmark_speech_height);
        break;
      case MENU:
        markerParams = new FrameLayout.LayoutParams(parentView.getWidth(), SizeUtils.dpToPx(context, 28), Gravity.BOTTOM);
        // MENU also adds twice the target's Y offset to the bottom margin, which lifts the marker
        // further above targets placed lower in their parent.
        markerParams.bottomMargin = (int) (parentView.getHeight() +
          parentView.getY()*2.0f +
          context.getResources().getDimensionPixelOffset(R.dimen.coachmark_speech_height));
        int[] menuLocation = new int[2];
        parentView.getLocationOnScreen(menuLocation);
        markerParams.leftMargin = menuLocation[0];
        pointerView = new ImageView(context);
        pointerView.setImageResource(R.drawable.coachmark_pointer_mini);
	      pointerParams = new FrameLayout.LayoutParams(parentView.getWidth(), parentView.getHeight(), Gravity.BOTTOM);
        pointerParams.leftMargin = menuLocation[0];
        pointerParams.bottomMargin = (int) (parentView.getY() + context.getResources().getDimensionPixelOffset(R.dimen.coachmark_speech_height));
        break;
      case STARRED_SECRET:
      case THREE_OR_MORE:
      case YOUR_CIRCLE:
        // Header-anchored types use a fixed 15 dp left inset and no separate pointer image.
        markerParams = new FrameLayout.LayoutParams(parentView.getWidth(), SizeUtils.dpToPx(context, 28), Gravity.BOTTOM | Gravity.LEFT);
        markerParams.bottomMargin = parentView.getHeight() + SizeUtils.dpToPx(context, 15) +
          context.getResources().getDimensionPixelOffset(R.dimen.coachmark_speech_height);
        markerParams.leftMargin = SizeUtils.dpToPx(context, 15);
        break;
    }
    FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    messageParams.leftMargin = SizeUtils.dpToPx(context, 20);
    messageParams.rightMargin = SizeUtils.dpToPx(context, 20);
    // The message is raised by the marker's margin plus its 28 dp height, so it sits directly
    // above the marker.
    messageParams.bottomMargin = markerParams.bottomMargin +
            SizeUtils.dpToPx(context, 28);
    coachmarkShowing = true;
    addViews(tooltipHolder, holder, type, messageParams, markerParams, parentView);
  }

  public void dismiss(PostViewHolder holder) {
    // Storing the current time, not -1, lets shouldShow return true again once 24 hours have
    // passed.
    saveShownTime(type, System.currentTimeMillis());
    hideCoachmark(holder);
  }

  public void hideCoachmark(PostViewHolder holder) {
    if (currentHolder == null) {
      return;
    }
    FrameLayout parent = (FrameLayout) currentHolder.itemView.findViewById(R.id.post_details);
    // Does nothing unless the current row's post_details still contains the message view, which
    // shows the coachmark is attached there.
    if (parent == null || parent.findViewById(R.id.message) == null) {
        return;
    }

    // The flag is cleared on the holder passed in, while the views are removed from
    // currentHolder's container.
    holder.isSelected = false;
    parent.removeView(coachmarkView);
    parent.removeView(markerView);
    parent.removeView(overlayPanel);
    if (pointerView != null) {
      removeFromParent(pointerView);
    }
    coachmarkShowing = false;
  }

  private void addViews(FrameLayout tooltipHolder, PostViewHolder holder, CoachmarkType type, FrameLayout.LayoutParams messageParams, FrameLayout.LayoutParams markerParams, View parentView) {
    // Each reused view is detached from its old parent first, because Android's addView fails for
    // a view that already has a parent.
    if (overlayPanel.getParent() != null) {
      ((ViewGroup)overlayPanel.getParent()).removeView(overlayPanel);
    }
    tooltipHolder.addView(overlayPanel, overlayParams);
    View coachmarkView = createCoachmarkView(type);
    if (coachmarkView.getParent() != null) {
      ((ViewGroup)coachmarkView.getParent()).removeView(coachmarkView);
    }
    // Starts transparent so the 100 ms fade-in has something to animate.
    coachmarkView.setAlpha(0.0f);
    tooltipHolder.addView(coachmarkView, messageParams);
    coachmarkView.animate().alpha(1.0f).setDuration(100).start();

    if (markerView.getParent() != null) {
      ((ViewGroup)markerView.getParent()).removeView(markerView);
    }
    markerView.setAlpha(0);

    tooltipHolder.addView(markerView, markerParams);
    markerView.animate().alpha(1.0f).setDuration(100).start();

    // Other types raise the target above the overlay so it appears undimmed; HEART and MENU
    // instead add the pointer image on top.
    if (!this.type.equals(CoachmarkType.MENU) && !this.type.equals(CoachmarkType.HEART)) {
      parentView.bringToFront();
    } else {
      if (pointerView != null && pointerParams != null) {
        removeFromParent(pointerView);
        tooltipHolder.addView(pointerView, pointerParams);
      }
    }
  }

  private View createCoachmarkView(CoachmarkType type) {
    if (coachmarkView == null) {
      coachmarkView = inflater.inflate(R.layout.coachmark_message, null);
    }
		((TextView) coachmarkView.findViewById(R.id.message)).setText(context.getResources().getString(type.getLayoutRes()));
		AdvancedButton gotItButton = (AdvancedButton) coachmarkView.findViewById(R.id.got_it_button);

		gotItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
        // The type is read when the button is clicked, not when the listener is set. Storing -1
        // makes shouldShow return false for that type permanently.
        saveShownTime(Coachmarks.this.type, -1);
        if (currentHolder != null) {
          hideCoachmark(currentHolder);
        } else {
          reset();
        }
			}
		});

    return coachmarkView;
  }

  /**
   * Undoes showOnList: re-enables the list, clears active and removes the overlay, marker, message
   * and avatar copy, skipping any view that is null or already detached.
   */
  public void reset() {
    if (listView != null) {
      listView.setEnabled(true);
      listView.requestDisallowInterceptTouchEvent(false);
    }
    active = false;
    removeFromParent(overlayPanel);
    removeFromParent(markerView);
    removeFromParent(coachmarkView);
    removeFromParent(iconView);
  }

  private void removeFromParent(View view) {
    if(view != null && view.getParent() != null) {
      ((ViewGroup)view.getParent()).removeView(view);
    }
  }

  public boolean shouldShow(CoachmarkType type) {
    // 0 is the default for a type never shown, which shows it. -1 means "got it" was pressed. Any
    // other value is the last dismissal time in milliseconds.
    long time = prefs.getLong(type.getPrefKey(), 0);
    if (time == -1) return false;
    if (time == 0) return true;
    // Example: a time saved at T and checked at T + 90,000,000 ms passes, because the gap exceeds
    // 86,400,000 ms.
    return System.currentTimeMillis() - time > 86400000; // Show again after 24h
  }

  private void saveShownTime(CoachmarkType type, long time) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(type.getPrefKey(), time);
    // commit writes synchronously, so the new value is stored before the coachmark is hidden.
    editor.commit();
  }

  public boolean isActive() {
    return active;
  }

}
