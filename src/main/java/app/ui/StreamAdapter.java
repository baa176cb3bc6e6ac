/*
 * Adapts one substream's cached items into a RecyclerView feed: a fixed-height header spacer at
 * position 0, an optional compose box at position 1, then the rows from SecretCache for
 * substreamId. getItemCount, getItem and getItemViewType all work from the same offset (1, or 2
 * while composeVisible), so a change to one must be matched in the others. The view type picks a
 * layout in onCreateViewHolder; onBindViewHolder then dispatches on the item's own type to a bind
 * method that also attaches the click listeners. Clicks, swipe callbacks, photo picks and activity
 * results all come back into this adapter, which passes them on to the PostComposer, the presenter
 * or the hosting activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.StreamItem;
import ly.secret.android.ui.GenericWebViewActivity;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.PostingGuidelinesActivity;

/**
 * One adapter instance is also the click listener, swipe callback, photo listener and login
 * listener for every row it creates, so each callback must tell rows apart by view id and view
 * tag.
 */
public class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    View.OnClickListener,
    SwipeHandler.SwipeCallback,
    ViewActionListener,
    PostComposer.PhotoListener,
    FacebookLoginListener {

  Context context;
  FeedActionListener navigator;
  ComposeHolder composeHolder;
  TabSelection streamCallback;
  /**
   * Holds the NotificationHolder whose overflow menu was opened last; onItemAction reads it when a
   * menu option is picked.
   */
  private Object selectedTag;
  private Handler mainHandler;
  private ImageTimerController presenter;

  private AppController itemStore;
  private AnalyticsTracker prefs;
  private SwipeHandler eventHandler;
  private OptionsDialog popupMenu;
  private PostComposer postController;
  /**
   * Set by the constructor and setDisplayMode; applyReadState passes it as the icon color filter
   * for unread rows.
   */
  private int displayMode;
  private SecretsListView emptyStateView;
  private String substreamId;
  private boolean composeVisible;
  private boolean previewing;
  /**
   * Height of the header spacer row, taken from the action bar height.
   */
  private int emptyRowHeight;
  private SimpleFacebook facebookSession;
  private String hintText;
  /**
   * Written by setTimerVisible and returned by canDismiss, so a swipe may only dismiss while this
   * is true.
   */
  boolean expanded;
  private int iconSize;
  private int greyColor;
  private int readColor;
  private int unreadColor;
  int disabledTextColor;
  private int cameraTint;
  int accentColor;
  /**
   * Added to every compose EditText created in onCreateViewHolder.
   */
  private TextWatcherAdapter textWatcher = new CharacterCountWatcher(this);
  /**
   * Each array holds one label; onClick swaps which one the options dialog shows, based on the
   * holder's subscribed flag.
   */
  private String unsubscribeLabels[];
  private String subscribeLabels[];

  /**
   * Row shapes used to pick a layout, so that runs of grouped rows get first, middle and last
   * styling.
   */
  enum RowPosition {First, Middle, Last, Single, MiddleFirst, MiddleLast}

  /**
   * The context must be an Activity that implements FeedActionListener, because it is cast to
   * both. The presenter must not be null: its click listener is set here.
   */
  public StreamAdapter(Context context, String substreamId, ImageTimerController presenter,
                       TabSelection streamCallback, int displayMode, String hintText) {
    this.context = context;
    this.itemStore = AppController.getInstance(context);
    this.substreamId = substreamId;
    Resources res = context.getResources();
    this.displayMode = displayMode;
    this.prefs = AnalyticsTracker.getInstance(context);
    this.navigator = (FeedActionListener) context;
    this.presenter = presenter;
    this.streamCallback = streamCallback;
    iconSize = res.getDimensionPixelSize(R.dimen.activity_icon_size);
    greyColor = res.getColor(R.color.secret_grey_c);
    readColor = res.getColor(R.color.secret_grey_c);
    unreadColor = res.getColor(R.color.secret_4);
    this.hintText = hintText;
    this.unsubscribeLabels = new String[] { res.getString(R.string.unsubscribe) };
    this.subscribeLabels = new String[] { res.getString(R.string.subscribe) };
    popupMenu = new OptionsDialog(context, this, unsubscribeLabels);
    eventHandler = new SwipeHandler(context.getMainLooper(), this);
    mainHandler = new Handler(context.getMainLooper());
    disabledTextColor = res.getColor(R.color.secret_6);
    cameraTint = res.getColor(R.color.secret_grey_d5);
    accentColor = res.getColor(R.color.brand_red);
    // Clicks on the presenter's expanded image come back to onClick under expandable_imageview.
    this.presenter.setClickListener(this);
    emptyRowHeight = ChatUtils.getActionBarHeight(context);
    facebookSession = SimpleFacebook.getInstance((Activity) context);
    // Stable ids let the RecyclerView match rows across data changes; getItemId supplies them.
    setHasStableIds(true);

    Space space = SecretCache.getSpaceFromSubstreamId(substreamId);
    // The composer is tied to the space for this substream, or to no space when the cache has
    // none.
    postController = new PostComposer(context, space == null ? null : space.spaceId, null, this);
    registerAdapterDataObserver(new FeedRecycleCallback(this));
  }

  @Override
  public long getItemId(int position) {
    // The header and compose rows get fixed ids so they never clash with item ids; every other row
    // uses the hash of its client id.
    if (position == 0) return 1234L;
    else if (composeVisible && position == 1) return 1235L;

    StreamItem notification = (StreamItem) getItem(position);
    return notification.getClientId().hashCode();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
    // Maps the codes from getItemViewType to holders. Codes 0, 4, 7 and 10 to 14 get a
    // swipe-enabled row of the matching shape, while 3, 5 and 9 get a plain stream row. Unknown
    // codes return null.
    View view;
    switch (itemType) {
      case 0:
      case 4:
        return createRowForPosition(RowPosition.Middle);
      case 1:
        return createScoreHolder();
      case 2:
        // Uses the same layout and holder as createScoreHolder.
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_score, null, false);
        NotificationHolder newNotificationHolder = new NotificationHolder(view);
        view.setTag(newNotificationHolder);
        return newNotificationHolder;
      case 3:
      case 5:
        return createStreamRow(false);
      case 6:
        // Empty spacer that keeps the first content row clear of the action bar.
        FrameLayout container = new FrameLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emptyRowHeight);
        container.setLayoutParams(params);
        return new FrameHolder(container);
      case 7:
        return createRowForPosition(RowPosition.First);
      case 8:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_compose, null, false);
        ComposeHolder newComposeHolder = new ComposeHolder(view);
        // The tag lets onClick recover the ComposeHolder from the post button, including the
        // replayed click in handleActivityResult.
        newComposeHolder.postButton.setOnClickListener(this);
        newComposeHolder.postButton.setTag(newComposeHolder);
        newComposeHolder.cameraButton.getDrawable().setColorFilter(cameraTint, PorterDuff.Mode.SRC_ATOP);
        newComposeHolder.cameraButton.setOnClickListener(this);
        newComposeHolder.cameraPreview.setOnClickListener(this);
        newComposeHolder.composeEdit.addTextChangedListener(textWatcher);
        if (hintText != null) newComposeHolder.composeEdit.setHint(hintText);
        // The compose text is capped at 200 characters.
        InputFilter filter = new InputFilter.LengthFilter(200);
        newComposeHolder.composeEdit.setFilters(new InputFilter[] { filter });
        // Only the most recently created compose holder is kept; the photo and post callbacks
        // update that one.
        composeHolder = newComposeHolder;
        return newComposeHolder;
      case 9:
        return createStreamRow(true);
      case 10:
        return createRowForPosition(RowPosition.Last);
      case 11:
        return createRowForPosition(RowPosition.Single);
      case 12:
        // Code 12 is the promo row. highlighted is what lets onClick act on the row's action
        // string.
        StreamItemViewHolder holder = createRowForPosition(RowPosition.Single);
        holder.timestampView.setTextColor(accentColor);
        holder.highlighted = true;
        return holder;
      case 13:
        return createRowForPosition(RowPosition.MiddleFirst);
      case 14:
        return createRowForPosition(RowPosition.MiddleLast);
    }
    return null;
  }

  /**
   * Only an empty space gets a full refresh here, because its count jumps between 0 and 2.
   * Otherwise the caller must notify the change, as the post button does with
   * notifyItemRemoved(1).
   */
  public void setComposeVisible(boolean composeVisible) {
    this.composeVisible = composeVisible;
    if (SecretCache.getSpaceContentSize(substreamId) == 0) notifyDataSetChanged();
  }

  public boolean isComposeVisible() {
    return composeVisible;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder row, int position) {
    // The spacer needs no binding. The compose row only needs its byline and a post button state
    // that matches whether the text is empty.
    int type = getItemViewType(position);
    if (type == 6) {
      return;
    } else if (type == 8) {
      String text = (String) getItem(position);
      ComposeHolder holder = (ComposeHolder) row;
      holder.bylineView.setText(text);
      if (TextUtils.isEmpty(holder.composeEdit.getText().toString())) {
        holder.postButton.setEnabled(false);
        holder.postButton.setTextColor(disabledTextColor);
      } else {
        holder.postButton.setEnabled(true);
        holder.postButton.setTextColor(accentColor);
      }
      return;
    }

    StreamItem item = (StreamItem) getItem(position);
    // Dispatches on the item's own type, not the view type; several item types share a bind
    // method.
    switch (item.getItemType()) {
      case PendingPost:
        bindPendingRow((StreamItemViewHolder) row, (PendingSecretPost) item);
        break;
      case Secret:
        bindSecretRow((StreamItemViewHolder) row, item);
        break;
      case SecretActivity:
        // Activity items are drawn as the secret attached to their notification.
        bindSecretRow((StreamItemViewHolder) row, item.notification.secret);
        break;
      case SecretWithDownvote:
        bindSecretRow((StreamItemViewHolder) row, item);
        break;
      case Notification:
        bindNotificationRow((NotificationHolder) row, item);
        break;
      case UrlActivity:
        bindScoreRow((NotificationHolder) row, item);
        break;
      case ScoreActivity:
        bindNotificationRow((NotificationHolder) row, item);
        break;
      case Promo:
        bindPromoRow((StreamItemViewHolder) row, item);
        break;
    }
  }

  @Override
  public int getItemCount() {
    // With no substream there is nothing to show, not even the header.
    if (TextUtils.isEmpty(substreamId)) return 0;

    // An empty space shows only the spacer and compose box when compose is visible, and nothing
    // otherwise. For example, 5 cached items with compose visible give 5 + 2 = 7 rows, and without
    // it 6.
    if (SecretCache.getSpaceContentSize(substreamId) == 0 && composeVisible) return 2;
    else if (SecretCache.getSpaceContentSize(substreamId) == 0) return 0;
    else if (composeVisible) return SecretCache.getSpaceContentSize(substreamId) + 2;
    else return SecretCache.getSpaceContentSize(substreamId) + 1;
  }

  // Position 0 is the header spacer; with the compose box shown, position 1 holds its byline.
  public Object getItem(int position) {
    // Callers must treat this null as the header, not as a missing item.
    if (position == 0) return null;

    if (composeVisible && position == 1) {
      // Assumes the cache has a space for this substream while the compose box is visible. The
      // location name is preferred, and the space name is used when it is empty.
      String reverseGeoCode = SecretCache.getSpaceFromSubstreamId(substreamId).reverseGeoCode;
      if (TextUtils.isEmpty(reverseGeoCode)) {
        return SecretCache.getSpaceFromSubstreamId(substreamId).spaceName;
      }
      return reverseGeoCode;
    }

    // Shifts past the header and compose rows: with compose visible, position 2 reads cache index
    // 0.
    if (composeVisible && position > 1) return SecretCache.getSpaceItem(substreamId, position - 2);
    return SecretCache.getSpaceItem(substreamId, position - 1);
  }

  @Override
  public int getItemViewType(int position) {
    // Header and compose rows are decided before any item is read, since getItem returns no
    // StreamItem for them.
    if (position == 0) {
      return 6;
    } else if (composeVisible && position == 1) {
      return 8;
    }

    StreamItem note = (StreamItem) getItem(position);
    switch (note.getItemType()) {
      // A pending post in the first content slot gets the first-row layout (9); anywhere else it
      // gets the plain row (3).
      case PendingPost:
        if (!composeVisible && position == 1) {
          return 9;
        } else if (composeVisible && position == 2) {
          return 9;
        } else {
          return 3;
        }
      // Secret and SecretActivity items leave the switch and get a shape based on their
      // neighbours; every other listed type returns a fixed code.
      case Secret:
        break;
      case SecretActivity:
        break;
      case SecretWithDownvote:
        return 4;
      case Notification:
        return 1;
      case UrlActivity:
        return 2;
      case ScoreActivity:
        return 1;
      case Promo:
        return 12;
    }

    // offset is the position of the first content row: 1, or 2 with compose shown.
    int offset = 1;
    if (composeVisible) offset++;

    // The first content row is Single (11) when it is also the last row, or when the next item has
    // an action; otherwise it is First (7).
    if (position == offset + 0) {
      if (position == getItemCount() - 1) {
        return 11;
      } else {
        Object nextItem = getItem(position + 1);
        if (nextItem != null && nextItem instanceof StreamItem) {
          String action = ((StreamItem) nextItem).action;
          if (!TextUtils.isEmpty(action)) return 11;
        }
        return 7;
      }
    }

    // A row after an item with an action starts a new group: Single (11) at the end, or
    // MiddleFirst (13) otherwise.
    Object previousItem = getItem(position - 1);
    if (previousItem != null && previousItem instanceof StreamItem) {
      String action = ((StreamItem) previousItem).action;
      if (!TextUtils.isEmpty(action)) {
        if (position == getItemCount() - 1) {
          return 11;
        } else {
          return 13;
        }
      }
    }

    // With compose hidden and items [Secret, Secret, Promo with action], the count is 4. Position
    // 2's next item has an action, so it gets 14; position 3 itself returns 12 from the switch.
    if (position == getItemCount() - 1) {
      return 10;
    }

    Object nextItem = getItem(position + 1);
    if (nextItem != null && nextItem instanceof StreamItem) {
      String action = ((StreamItem) nextItem).action;
      if (!TextUtils.isEmpty(action)) return 14;
    }

    // Code 0 is a plain middle row.
    return 0;
  }

  /**
   * Builds a row without a swipe listener, used for pending posts and view types 3 and 5.
   */
  private StreamItemViewHolder createStreamRow(boolean first) {
    View view;
    if (first) {
      view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_first, null, false);
    } else {
      view = LayoutInflater.from(context).inflate(R.layout.phoenix_row, null, false);
    }
    StreamItemViewHolder holder = new StreamItemViewHolder(view, context);
    view.setTag(holder);
    return holder;
  }

  /**
   * Every row built here gets a SwipeTouchListener that shares eventHandler, so swipe callbacks
   * reach this adapter on the main looper.
   */
  private StreamItemViewHolder createRowForPosition(RowPosition position) {
    View view;
    switch (position) {
      case Single:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_single, null, false);
        break;
      case First:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_first, null, false);
        break;
      case Last:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_last, null, false);
        break;
      case MiddleFirst:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_middle_first, null, false);
        break;
      case MiddleLast:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_middle_last, null, false);
        break;
      default:
        view = LayoutInflater.from(context).inflate(R.layout.phoenix_row, null, false);
        break;
    }

    StreamItemViewHolder viewHolder = new StreamItemViewHolder(view, context);
    SwipeTouchListener touchListener = new SwipeTouchListener(context, this, viewHolder, eventHandler);
    viewHolder.rootView.setOnTouchListener(touchListener);

    view.setTag(viewHolder);
    return viewHolder;
  }

  /**
   * Shows the loading state at once if the list is already empty when the view is attached.
   */
  public void setEmptyStateView(SecretsListView stateView) {
    emptyStateView = stateView;
    showLoadingIfEmpty();
  }

  public void showLoadingIfEmpty() {
    if (emptyStateView == null) return;

    // Does nothing when rows exist; updateEmptyOrFull handles the empty/full switch.
    if (getItemCount() == 0) emptyStateView.setLoading();
  }

  public void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
  }

  public void setSubstreamId(String substreamId) {
    this.substreamId = substreamId;
  }

  public String getSubstreamId() {
    return substreamId;
  }

  /**
   * Records the item as read in the store, and marks it unread again if the item itself is not
   * read.
   */
  private void bindSecretRow(StreamItemViewHolder viewHolder, StreamItem item) {
    itemStore.markSecretRead(item.id);
    if (!item.isRead()) itemStore.markSecretUnread(item.id);

    // Rows are recycled, so all listeners are set again on each bind to point at the current item.
    StreamItemViewHolder.bind(context, viewHolder, item);

    // Set click listeners
    viewHolder.rootView.setOnClickListener(new ItemImageClickListener(this, item, viewHolder));
    viewHolder.commentCountView.setOnClickListener(new ItemTextClickListener(this, item, viewHolder));
    viewHolder.commentIcon.setOnClickListener(new ItemAvatarClickListener(this, item, viewHolder));
    // Lets onClick find the holder from the image view under image_preview.
    viewHolder.imagePreview.setTag(viewHolder);

    // Items that allow downvotes get separate like and dislike handlers. Others get one heart
    // toggle.
    if (item.canDownvote) {
      viewHolder.heartCountContainer.setOnClickListener(new
          LikeIfUnlikedListener(this, viewHolder));
      if (item.downvoteHidden) {
        // Clearing the listener stops a recycled row from keeping an earlier item's dislike
        // handler.
        viewHolder.downvoteContainer.setOnClickListener(null);
      } else {
        viewHolder.downvoteContainer.setOnClickListener(new
            DislikeIfUndislikedListener(this, viewHolder));
      }
    } else {
      viewHolder.heartCountContainer.setOnClickListener(new
          HeartToggleListener(this, viewHolder));
    }
  }

  /**
   * Pending posts show their text and delivery label in faded colors, with comments and like
   * counts hidden. Tapping the row retries the post.
   */
  private void bindPendingRow(StreamItemViewHolder viewHolder, PendingSecretPost post) {
    viewHolder.messageView.setText(post.message);
    viewHolder.commentCountView.setVisibility(View.GONE);
    viewHolder.commentIcon.setVisibility(View.GONE);

    viewHolder.timestampView.setText(post.deliveredLabel);
    viewHolder.heartIcon.setColorFilter(context.getResources().getColor(R.color.empty_heart));
    viewHolder.heartCountView.setVisibility(View.GONE);

    // A failed post shows the cancel cross. The heart area becomes INVISIBLE rather than GONE, so
    // the row keeps its layout.
    if (post.isFailed) {
      viewHolder.pendingCross.setVisibility(View.VISIBLE);
      viewHolder.pendingCross.setColorFilter(disabledTextColor);
      viewHolder.heartCountContainer.setVisibility(View.INVISIBLE);
    } else {
      viewHolder.pendingCross.setVisibility(View.GONE);
      viewHolder.heartCountContainer.setVisibility(View.VISIBLE);
    }

    viewHolder.messageView.setTextColor(context.getResources().getColor(R.color.semi_transparent_black));
    viewHolder.timestampView.setTextColor(context.getResources().getColor(R.color.semi_transparent_secret_grey_c));
    viewHolder.item = post;
    if (!post.hasImage) viewHolder.imagePreview.setVisibility(View.GONE);

    // The row click retries the post and the cross cancels it; both handlers capture this post
    // object.
    viewHolder.rootView.setOnClickListener(new RetryPendingPostListener(this, post));
    viewHolder.pendingCross.setOnClickListener(new PendingPostCancelListener(this, post));
  }

  /**
   * Promo rows show text, label, an optional image and a dismiss button. Their action string
   * drives the row click in onClick.
   */
  private void bindPromoRow(StreamItemViewHolder viewHolder, StreamItem item) {
    viewHolder.messageView.setText(item.text);
    viewHolder.timestampView.setText(item.label);

    viewHolder.promoDismiss.setVisibility(View.VISIBLE);
    viewHolder.promoDismiss.setColorFilter(Color.BLACK);
    viewHolder.promoDismiss.setOnClickListener(this);

    // A new image loads only when the URL differs from the one this holder last loaded. Rebinding
    // the same promo does not reload, and the old image is cleared first so a recycled row never
    // shows it.
    if (!TextUtils.isEmpty(item.imageUrl) && !item.imageUrl.equals(viewHolder.loadedImageUrl)) {
      viewHolder.imagePreview.setVisibility(View.VISIBLE);
      viewHolder.imagePreview.setImageDrawable(null);
      viewHolder.imagePreview.setBackground(null);
      String url = ChatUtils.getDensityImageUrl(context, item.imageUrl);
      ImageLoader.load(new ImageContext(context)).url(url).into(viewHolder.imageTarget).start(context);
      viewHolder.loadedImageUrl = item.imageUrl;
    }
    // Hides the image when the promo has none, whatever the holder showed before.
    if (TextUtils.isEmpty(item.imageUrl)) viewHolder.imagePreview.setVisibility(View.GONE);

    viewHolder.rootView.setTag(viewHolder);
    viewHolder.rootView.setOnClickListener(this);
    // imageUrl holds the promo's action, not an image: onClick matches it against "facebook",
    // "friends" and "fyi".
    viewHolder.imageUrl = item.action;
    viewHolder.item = item;
  }

  /**
   * Notification rows are reset to subscribed on every bind; the overflow menu then flips that
   * flag through onItemAction.
   */
  private void bindNotificationRow(NotificationHolder holder, StreamItem item) {
    holder.timestampView.setText(ChatUtils.formatRelativeTime(context, item.sentTime));
    holder.titleView.setText(item.title);
    holder.descriptionView.setText(item.description);
    holder.menuContainer.setOnClickListener(this);
    holder.menuContainer.setTag(holder);
    holder.secretId = item.notification.secret.id;
    // secretId is what subscribe and unsubscribe send to the navigator.
    holder.subscribed = true;

    // Any load still pending into this holder's icon target is cancelled before a new one starts,
    // so a late bitmap from an earlier item cannot overwrite the icon.
    if (!TextUtils.isEmpty(item.iconUrl) && !item.iconUrl.equals(holder.iconUrl)) {
      holder.iconView.setVisibility(View.VISIBLE);
      holder.iconView.setImageDrawable(null);
      holder.iconView.setBackground(null);
      ImageLoader.cancel(holder.iconTarget);
      ImageLoader.load(new ImageContext(context)).url(item.getIconUrl(context)).
          into(holder.iconTarget).start(context);
      holder.iconUrl = item.iconUrl;
    }

    // The empty URL is recorded too, so a later non-empty URL counts as changed and loads.
    if (TextUtils.isEmpty(item.iconUrl)) {
      holder.iconUrl = item.iconUrl;
      holder.iconView.setVisibility(View.INVISIBLE);
    }

    // Colors are applied on every bind, since recycled rows may carry the other state.
    applyReadState(item, holder);
    holder.rowView.setOnClickListener(new NotificationClickListener(this, item, holder));
  }

  private void bindScoreRow(NotificationHolder holder, StreamItem item) {
    holder.timestampView.setText(ChatUtils.formatRelativeTime(context, item.sentTime));
    holder.titleView.setText(item.title);
    holder.descriptionView.setText(item.description);
  }

  /**
   * Read notifications are drawn grey; unread ones use the unread color for text and displayMode
   * as the icon filter.
   */
  void applyReadState(StreamItem item, NotificationHolder holder) {
    if (item.notification.isRead) {
      holder.titleView.setTextColor(readColor);
      holder.descriptionView.setTextColor(readColor);
      holder.iconView.setColorFilter(readColor);
    } else {
      holder.titleView.setTextColor(unreadColor);
      holder.descriptionView.setTextColor(unreadColor);
      holder.iconView.setColorFilter(displayMode);
    }
  }

  /**
   * Switches the empty-state view between empty and full from the current count; it does nothing
   * until setEmptyStateView has been called.
   */
  public void updateEmptyOrFull() {
    if (emptyStateView == null) return;

    if (getItemCount() == 0) {
      emptyStateView.setEmpty();
    } else {
      emptyStateView.setFull();
    }
  }

  private RecyclerView.ViewHolder createScoreHolder() {
    View view;
    view = LayoutInflater.from(context).inflate(R.layout.phoenix_row_score, null, false);
    NotificationHolder newNotificationHolder = new NotificationHolder(view);
    view.setTag(newNotificationHolder);
    return newNotificationHolder;
  }

  public boolean isPreviewing() {
    return previewing;
  }

  /**
   * previewing is reset only when there is a presenter to hide.
   */
  public void closePreview() {
    if (presenter != null) {
      previewing = false;
      presenter.hide();
    }
  }

  /**
   * Forwards a post response, with all its fields unchanged, to the PostComposer.
   */
  public void submitPost(int which, String msg, String bucketId, String id, boolean pendingImage,
                         String imageCached, String imageUrl, String reverseGeoCode, Space[] spaces,
                         PendingSecretPost post) {
    postController.onPostResponse(which, msg, bucketId, id, pendingImage, imageCached, imageUrl,
        reverseGeoCode, spaces, post);
  }

  /**
   * Handles clicks for the whole adapter by view id; most cases read their holder from the view's
   * tag.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.three_dots_container:
      case R.id.three_dots:
        // Remembers the holder and shows the single subscribe or unsubscribe option that fits its
        // current state.
        Object tag = view.getTag();
        if (tag != null && tag instanceof NotificationHolder) {
          this.selectedTag = tag;
          NotificationHolder holder = (NotificationHolder) tag;
          if (holder.subscribed) {
            popupMenu.refreshOptions(unsubscribeLabels);
          } else {
            popupMenu.refreshOptions(subscribeLabels);
          }
          popupMenu.show();
        }
        break;

      // Click on the presenter's expanded image: closes it and ends preview mode.
      case R.id.expandable_imageview:
        presenter.hide();
        this.previewing = false;
        break;

      // The tag set in bindSecretRow gives the holder; its message is shown with the image.
      case R.id.image_preview:
        StreamItemViewHolder previewHolder = (StreamItemViewHolder) view.getTag();
        presenter.showImage(previewHolder.imagePreview, previewHolder.item.message);
        previewing = true;
        break;

      case R.id.phoenix_row_container:
        StreamItemViewHolder viewHolder = (StreamItemViewHolder) view.getTag();
        // Only highlighted promo rows with a non-empty action react; other rows with this id
        // ignore the click here.
        if (viewHolder.highlighted && !TextUtils.isEmpty(viewHolder.imageUrl)) {
          switch (viewHolder.imageUrl) {
            case "facebook":
              facebookSession.login(FacebookSignupFactory.create(facebookSession, (Activity)
                  context, this, true, "SDK", true));
              break;
            case "friends":
              navigator.showSpace("friends");
              break;
            case "fyi":
              break;
          }
        }
        break;

      case R.id.post_button:
        // A space with posting guidelines the user has not accepted opens them first; the post
        // goes on from handleActivityResult once they are confirmed.
        Space postSpace = SecretCache.getSpaceFromSubstreamId(substreamId);
        // Acceptance is stored per guideline id in the default shared preferences under
        // "post_guidelines_accept_prefix" plus the id.
        if (postSpace != null && !TextUtils.isEmpty(postSpace.guidelineId) && !PreferenceManager
            .getDefaultSharedPreferences(context).getBoolean("post_guidelines_accept_prefix" + postSpace.guidelineId, false)) {
          Intent guidelines = new Intent(context, PostingGuidelinesActivity.class);
          guidelines.putExtra(GenericWebViewActivity.EXTRA_URL, "posting-guidelines?gid=" + postSpace.guidelineId);
          guidelines.putExtra(PostingGuidelinesActivity.EXTRA_GUIDELINE_ID, postSpace.guidelineId);
          ((Activity) context).startActivityForResult(guidelines, MainActivity.REQUEST_CODE_POSTING_GUIDELINES);
          break;
        }
        // The compose row at position 1 goes away before the post is sent.
        setComposeVisible(false);
        notifyItemRemoved(1);
        ComposeHolder send = (ComposeHolder) view.getTag();
        // The composer must get the edit text before submitFromView reads the holder.
        postController.setEditText(send.composeEdit);
        navigator.onPost();
        postController.submitFromView(send);
        break;
      case R.id.camera_image_preview:
        postController.showPhotoOptions();
        break;
      case R.id.camera_button:
        postController.showPhotoOptions();
        break;
      // Drops the item from the cache and refreshes the whole list, since positions after it
      // shift.
      case R.id.promo_dismiss:
        StreamItemViewHolder promoHolder = (StreamItemViewHolder) view.getTag();
        SecretCache.dismissItem(substreamId, promoHolder.item.id);
        notifyDataSetChanged();
        break;
    }
  }

  @Override
  public void onFacebookConnectFailed() {

  }

  /**
   * Closes any valid session and starts the same login flow that the promo row uses.
   */
  @Override
  public void onFacebookAlreadyLoggedIn() {
    if (facebookSession.isSessionValid(facebookSession.getSession())) {
      facebookSession.getSession().close();
    }
    facebookSession.login(FacebookSignupFactory.create(facebookSession, (Activity) context,
        this, true, "SDK",
        true));
  }

  /**
   * The guidelines result is handled here; every other request code goes to the PostComposer.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case MainActivity.REQUEST_CODE_POSTING_GUIDELINES:
        if (resultCode == Activity.RESULT_OK) {
          // Replays the post button click on the main thread once the guidelines are accepted.
          // composeHolder must still exist for this to work.
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              onClick(composeHolder.postButton);
            }
          });
        } else {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {

            }
          });
        }
        break;
      default:
        postController.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  // View action listener
  @Override
  public void setTimerVisible(boolean show) {
    // Called through ViewActionListener; this flag is what canDismiss returns.
    expanded = show;
  }

  /**
   * Shows the swiped row's image in the presenter with the message text.
   */
  @Override
  public void startCountdown(SwipeTouchListener.SwipeTarget targetRow, String messageText) {
    presenter.showImage(targetRow.getImageView(), messageText);
  }

  @Override
  public void finishSwipe() {
    presenter.hide();
  }

  @Override
  public void setTimerView(TextView timer) {

  }

  @Override
  public boolean canDismiss() {
    return expanded;
  }

  /**
   * The which index is ignored; the single menu option always flips the selected holder's
   * subscription.
   */
  @Override
  public void onItemAction(int which, View anchor) {
    if (selectedTag instanceof NotificationHolder) {
      NotificationHolder holder = (NotificationHolder) selectedTag;
      if (holder.subscribed) {
        holder.subscribed = false;
        navigator.unsubscribe(holder.secretId);
      } else {
        holder.subscribed = true;
        navigator.subscribe(holder.secretId);
      }
    }
  }

  // Photo listener
  @Override
  public void onPhotoSelected(Bitmap bitmap) {
    // Swaps the camera button for a preview of the picked bitmap; nothing happens while no compose
    // row exists.
    if (composeHolder != null) {
      composeHolder.cameraButton.setVisibility(View.GONE);
      composeHolder.previewContainer.setVisibility(View.VISIBLE);
      composeHolder.cameraPreview.setImageBitmap(bitmap);
    }
  }

  @Override
  public void onPostFinished() {
    // Clears the image preview and text after a post; the camera button's visibility is left as it
    // is.
    if (composeHolder != null) {
      composeHolder.cameraPreview.setImageBitmap(null);
      composeHolder.composeEdit.setText("");
      composeHolder.previewContainer.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPhotoRemoved() {
    // Unlike the other photo callbacks, this one needs a compose row to already exist, as
    // composeHolder is used without a null check.
    composeHolder.cameraButton.setVisibility(View.VISIBLE);
    composeHolder.previewContainer.setVisibility(View.GONE);
    composeHolder.cameraPreview.setImageDrawable(null);
  }

  /**
   * Looks up the compose row's views once; onClick and the photo callbacks use them later.
   */
  public class ComposeHolder extends RecyclerView.ViewHolder {
    public TextView postButton;
    public TextView bylineView;
    public EditText composeEdit;
    public ImageView cameraButton;
    public View previewContainer;
    public ImageView cameraPreview;
    public TextView counterView;

    public ComposeHolder(View view) {
      super(view);
      postButton = (TextView) view.findViewById(R.id.post_button);
      bylineView = (TextView) view.findViewById(R.id.byline);
      composeEdit = (EditText) view.findViewById(R.id.compose_edit);
      cameraButton = (ImageView) view.findViewById(R.id.camera_button);
      previewContainer = view.findViewById(R.id.image_preview_container);
      cameraPreview = (ImageView) view.findViewById(R.id.camera_image_preview);
      counterView = (TextView) view.findViewById(R.id.counter);
    }
  }

  /**
   * Holder for the header spacer; it has no views to bind.
   */
  class FrameHolder extends RecyclerView.ViewHolder {
    public FrameLayout frameView;

    public FrameHolder(View itemView) {
      super(itemView);
      frameView = (FrameLayout) itemView;
    }
  }

  /**
   * Holds a notification row's views, its icon load state and its subscription state for the
   * overflow menu.
   */
  class NotificationHolder extends RecyclerView.ViewHolder {
    public TextView titleView, descriptionView, timestampView;
    public ImageView iconView;
    public IconTarget iconTarget;
    public String iconUrl;
    public ImageView menuButton;
    public View menuContainer;
    public View rowView;
    public String secretId;
    public boolean subscribed;

    public NotificationHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.title);
      descriptionView = (TextView) itemView.findViewById(R.id.description);
      timestampView = (TextView) itemView.findViewById(R.id.timestamp);
      iconView = (ImageView) itemView.findViewById(R.id.icon_url);
      iconTarget = new IconTarget();
      menuButton = (ImageView) itemView.findViewById(R.id.three_dots);
      menuContainer = itemView.findViewById(R.id.three_dots_container);
      // The overflow button is tinted grey once, when the holder is built.
      menuButton.setColorFilter(greyColor);

      rowView = itemView;
    }

    /**
     * Loads icons at iconSize in both dimensions and places the bitmap straight into this holder's
     * icon view.
     */
    public class IconTarget extends ImageTarget {
      @Override
      protected int[] getTargetSize() {
        return new int[] { iconSize, iconSize };
      }

      @Override
      public void onBitmapLoaded(Bitmap bitmap, boolean isFirst) {
        iconView.setImageBitmap(bitmap);
      }
    }
  }
}
