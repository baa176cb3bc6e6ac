package ly.secret.android.ui.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.List;

import ly.secret.android.AppController;
import ly.secret.android.R;
import ly.secret.android.adapters.BasePostViewHolder;
import ly.secret.android.adapters.CommentsAdapter;
import ly.secret.android.adapters.PostListItem;
import ly.secret.android.adapters.PostViewHelper;
import ly.secret.android.adapters.PostViewHolder;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretPost;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.SwipeDetector;
import ly.secret.android.ui.animation.AnimatorListenerHelper;
import ly.secret.android.ui.widget.AdvancedEditText;
import ly.secret.android.utils.KeyboardUtils;
import ly.secret.android.utils.MixPanel;

/**
 * The view that accepts focus and control events for post details
 * 
 */

public class Lightbox extends RelativeLayout {
	final Lightbox self;
	AppController appController;

	// chrome
	View detailsView;
	private View footerView;
	View headerView;
	ImageView closeButton;

	// the container that holds the comment list, comment bar, animated post and place holders
	RelativeLayout modalContainer;

	// the list of comments
	ListView commentsList;

	enum EntryType {
		NOTIFICATION,
		FEED
	};

	public boolean isOpen() {
		return isOpen;
	}

	public boolean isCommentsVisible() {
		return isCommentsVisible;
	}

	// selected post view holder
	private PostViewHolder sourceHolder;
	PostViewHolder modalHolder;
	private CommentsAdapter.CommentsViewHolder activeCommentHolder;

	// comment fields
	public AdvancedEditText commentInput;
	TextView postButton;
	private AdvancedEditText disabledCommentInput;
	private View commentInputBar;
	private ImageView lockIcon;

	// progress indicators
	ProgressBar progressBar;

	private MixPanel mixPanel;

	/**
	 * Zero until setHeaderOffset runs, and all layout sizes here derive from it.
	 */
	int headerOffset;

	// entry tracking
	private EntryType entryType;
	private float sourceY;
	private boolean hasActiveComment;
	boolean isOpen = false;
	boolean animating = false;
	private boolean detailsShown = false;
	int screenWidth = 0;
	private int screenHeight = 0;
	MainActivity activity = null;
	boolean isCommentsVisible = false;
	/**
	 * True while the modal post sits in a swiped or menu state. restoreState, resetPost and
	 * offsetPost clear it.
	 */
	boolean needsRestore = false;
	private LayoutInflater inflater;
	Lightbox.LightboxParallaxListener parallaxListener;
	CommentsAdapter commentsAdapter;
	private ListView modalList;
	View overlay;
	private Lightbox.LightboxSwipeHandler swipeHandler;
	private boolean commentMode;
	LocalDataUpdatesListener dataListener;

	/**
	 * Endpoints of the content alpha: 0 at rest and 1 fully scrolled or in comment mode.
	 */
	static float PARALLAX_START = 0.0f;
	static float PARALLAX_END = 1.0f;

	public Lightbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Lets anonymous listeners reach this view without writing Lightbox.this.
		self = this;
		initViews(context);
	}

	public Lightbox(Context context) {
		this(context, null);
	}

	public Lightbox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Load resource references and configure all the views
	 * 
	 * @param context	the current context
	 */
	public void initViews(Context context) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mixPanel = MixPanel.getInstance(context);
		// The context must be a MainActivity, or this cast throws.
		activity = (MainActivity) context;
		swipeHandler = new LightboxSwipeHandler(context);
		// The layout must be inflated before any findViewById below.
		inflater.inflate(R.layout.lightbox, this, true);
		appController = AppController.getInstance(activity);

		// load the containers
		commentInputBar = findViewById(R.id.lightbox_comment_input_area);

		// configure the comment list container
		RelativeLayout lightboxList = (RelativeLayout) findViewById(R.id.lightbox_list_layout);
		ListView feedList = (ListView) findViewById(R.id.feed_item_list);
		headerView = inflater.inflate(R.layout.feed_list_header, feedList, false);
		// Header and footer are added before any adapter is set below. Older ListView releases
		// throw if a header is added after setAdapter.
		feedList.addHeaderView(headerView);

		// configure the list footer
		footerView = inflater.inflate(R.layout.feed_list_footer, feedList, false);
		feedList.addFooterView(footerView);
		detailsView = findViewById(R.id.lightbox_details_card);

		// assign the components
		postButton = (TextView) findViewById(R.id.lightbox_comment_post_button);
		commentInput = (AdvancedEditText) findViewById(R.id.lightbox_comment_input);
		disabledCommentInput = (AdvancedEditText) findViewById(R.id.lightbox_disabled_comment_input);
		closeButton = (ImageView) findViewById(R.id.close_icon);
		lockIcon = (ImageView) findViewById(R.id.lightbox_lock_icon);
		commentsList = feedList;
		closeButton = (ImageView) findViewById(R.id.close_icon);
		postButton = (TextView) findViewById(R.id.lightbox_comment_post_button);
		lockIcon = (ImageView) findViewById(R.id.lightbox_lock_icon);
		progressBar = (ProgressBar) findViewById(R.id.lightbox_comment_progress_bar);
		modalContainer = (RelativeLayout) findViewById(R.id.lightbox_list_layout);
		modalList = (ListView) lightboxList.findViewById(R.id.feed_item_list);

		commentsAdapter = new CommentsAdapter(activity);
		modalList.setAdapter(commentsAdapter);

		View postView = inflater.inflate(R.layout.feed_list_item_default, modalContainer, false);
		AbsListView.LayoutParams params =
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
		postView.setLayoutParams(params);
		modalHolder = new PostViewHolder(postView, screenWidth, activity);
		modalHolder.itemView = postView;

		// add the post to it's container
		modalContainer.addView(modalHolder.itemView, 0);

		// attach click event
		modalHolder.setOnClickAction(activity);

		// handle interactions
		View.OnClickListener scroller = new OnClickListener() {
			@Override
			public void onClick(View v) {
				onInteraction(modalHolder, InteractionType.ScrollDetails);
			}
		};

		overlay = self.findViewById(R.id.overlay_view);
		overlay.setOnClickListener(scroller);
		headerView.setOnClickListener(scroller);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCommentMode()) {
					commentInput.clearFocus();
					KeyboardUtils.hideKeyboard(commentInput);
					exitCommentMode();
				} else {
					activity.onBackPressed();
				}
			}
		});

		parallaxListener = new LightboxParallaxListener();
		feedList.setOnScrollListener(parallaxListener);
	}

	/**
	 * Set the header and footer offsets for the <code>ListView</code>
	 * 
	 * @param screenWidth	the width of the screen in pixels
	 * @param screenHeight	the height of the screen in pixels
	 * @param offset		the header and footer offset
	 */
	public void setHeaderOffset(int screenWidth, int screenHeight, int offset) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.headerOffset = offset;

		// configure the header and footer sizes
		headerView.getLayoutParams().height = this.screenWidth - headerOffset;
		footerView.getLayoutParams().height = headerOffset;
		commentsList.setPadding(0, headerOffset, 0, 0);

		// move the comment bar
		RelativeLayout.LayoutParams inputParams = (RelativeLayout.LayoutParams) commentInputBar.getLayoutParams();
		inputParams.topMargin = this.screenWidth + headerOffset;
		commentInputBar.setLayoutParams(inputParams);
	}

	/**
	 * The view holder instance to host the post in the top of the lightbox
	 * 
	 * @return	the <code>PostViewHolder</code> instance for the modal post view
	 */
	public PostViewHolder getModalHolder() {
		return modalHolder;
	}

	/**
	 * After the add comment packet is fired, we take action to update the UI
	 * 
	 * @param comment	the comment that was added
	 * @param post		the post the comment was added to
	 */
	public void onCommentAdded(SecretComment comment, SecretPost post) {
		// Comments for any post other than the one shown are ignored. The comment itself must not
		// be null.
		if (modalHolder == null || !comment.secretId.equals(modalHolder.item.post.id) || commentsAdapter == null) {
			return;
		}

		// enable the comment field again
		commentInput.setEnabled(true);
		postButton.setEnabled(true);

		// remove space reserved for this comment and show the comment
		setCommentFooterSize(false);
		commentsList.bringToFront();
		overlay.bringToFront();
		commentsAdapter.reloadComments(comment);
		// getCount includes the header and footer, so this selects the footer row.
		commentsList.setSelection(commentsList.getCount() - 1);

		// update the first comment bar if necessary
		updateCommentFooter(post);

		// rebind the updated post
		modalHolder.item = new PostListItem(post);
		activity.getPostBinder().bind(modalHolder, true);
		parallaxListener.reapplyOffsets();

		// reset the progress bar animation
		postButton.animate().alpha(1.0f);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.animate().alpha(0.0f);
		commentInput.setText("");
		commentInput.setTextColor(Color.BLACK);
		// Adapter positions exclude the list header at position 0, so comments sit at 1..count.
		// Scrolling to count reaches the last comment: with 3 comments, that is position 3.
		commentsList.smoothScrollToPositionFromTop(commentsAdapter.getCount(), 0, 200);
	}

	/**
	 * Get the index for the touched view
	 * 
	 * @param event	the current motion event
	 * @return		the position of the <code>CommentsViewholder</code>
	 */
	public int getPositionForTouch(MotionEvent event) {
		// Returns an index relative to the first visible child, for use with getChildAt. When no
		// row is under the point, pointToPosition gives -1 and the result is negative. Callers
		// treat only values above 0 as comment rows.
		return commentsList.pointToPosition((int) event.getX(), (int) event.getY()) - commentsList
				.getFirstVisiblePosition();
	}

	/**
	 * Set up the lightbox with the given post by id
	 * 
	 * @param id	the post identifier
	 */
	public void openFromNotification(String id) {
		entryType = EntryType.NOTIFICATION;
		mixPanel.trackWithStringProperty("Hard view", "Source", "Notification");
		sourceY = 0;
		modalHolder.item = new PostListItem((SecretPost) SecretCache.get(id));
		openDetails(false);
	}

	/**
	 * Set up the lightbox with the given post by id
	 * 
	 * @param id		the post identifier
	 * @param holder	the <code>PostViewHolder</code> for the original post in the feed
	 */
	public void openFromFeed(String id, PostViewHolder holder) {
		entryType = EntryType.FEED;
		sourceHolder = holder;
		mixPanel.trackWithStringProperty("Hard view", "Source", "Stream");
		// Used as the start Y when opening and as the end Y when closing.
		sourceY = holder.itemView.getY();
		modalHolder.item = new PostListItem((SecretPost) SecretCache.get(id));
		openDetails(true);
	}

	/**
	 * Display the lightbox from the source post's position
	 * 
	 * @param fromFeed	is the source the feed, or a notification?
	 */
	private void openDetails(final boolean fromFeed) {
		appController.startLightbox();
		isOpen = true;
		animating = true;

		// Flag 4 is cleared on open. updateCommentFooter sets it again when it issues
		// markPostRead, so that request goes out once per opening. close and updatePost set it as
		// well.
		activity.clearFlag(4);

		// if the post is hydrated, show the details
		if (modalHolder.item.post != null && modalHolder.item.post.isHydrated()) {
			detailsView.setVisibility(View.VISIBLE);

			// hide the spinner
			findViewById(R.id.spinner_layout).setVisibility(View.GONE);

			// show the post details and configure the view for the starting point
			findViewById(R.id.lightbox_list_layout).setVisibility(View.VISIBLE);
			detailsShown = true;
			// Opening starts at the source row's Y with the details card pushed down by post_size.
			// Both move back into place over the same 220 ms.
			setY(sourceY);
			final int offset = (int) getResources().getDimensionPixelOffset(R.dimen.post_size);
			detailsView.setTranslationY(offset);
			activity.getPostBinder().bind(modalHolder, true);
			parallaxListener.reapplyOffsets();
			commentsAdapter.setPost((SecretPost) modalHolder.item.post);

			// update the comment bar if necessary
			updateCommentFooter((SecretPost) modalHolder.item.post);

			// set up the view to be opened
			this.setVisibility(View.VISIBLE);
			modalContainer.setAlpha(1.0f);
			modalList.setVisibility(View.VISIBLE);
			modalContainer.setVisibility(View.VISIBLE);
			modalHolder.itemView.setVisibility(View.VISIBLE);
			footerView.getLayoutParams().height = headerOffset;
			setAlpha(1.0f);

			// start the animation
			animate().y(0).setInterpolator(new AccelerateInterpolator(1f)).setDuration(220).setListener(
					new AnimatorListenerHelper() {
						@Override
						public void onAnimationStart(Animator animation) {
							// The details card slides up only when an action bar exists.
							if (activity.getActionBar() != null) {
								activity.getActionBar().hide();
								detailsView.bringToFront();
								detailsView.animate().translationYBy(-offset).setDuration(220).start();
							}
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// verify we are still open
							if (!isOpen) {
								return;
							}

							activity.setContentVisibility(View.GONE);
							if (fromFeed) {
								activity.getContentView().setVisibility(View.GONE);
							}
							dataListener = commentsAdapter.getLocalDataListener();
							appController.addLocalDataListener(dataListener);
							modalHolder.container.bringToFront();
							parallaxListener.resetPostAppearance();
							updateCommentState();

							if (modalHolder.item.post != null && modalHolder.item.post.hasImage()) {
								closeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
							} else {
								closeButton.setColorFilter(getResources().getColor(R.color.secret_black),
										PorterDuff.Mode.SRC_ATOP);
							}
							animating = false;
						}
					}).start();
		} else {
			// post needs to fetch details
			appController.markPostRead(activity.pendingPostId, true, 3,
					activity.getRequestCallback());
			detailsShown = false;
			setY(0);
			setAlpha(1.0f);
			this.setVisibility(View.VISIBLE);
			findViewById(R.id.spinner_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.lightbox_list_layout).setVisibility(View.GONE);
			detailsView.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isCommentMode() {
		return commentMode;
	}

	public void exitCommentMode() {
		commentMode = false;

		commentInput.clearFocus();

		// configure the header and footer sizes
		headerView.getLayoutParams().height = screenWidth - headerOffset;

		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) commentInputBar.getLayoutParams();
		params.topMargin = screenWidth + headerOffset;
		commentInputBar.setLayoutParams(params);
		commentInputBar.bringToFront();
	}

	/**
	 * Close the details view
	 */
	public void close() {
		appController.addLightboxDuration();
		isOpen = false;
		commentInput.getText().clear();
		animating = true;

		activity.setFlag(4);

		modalHolder.itemView.setOnClickListener(null);

		List<Animator> animations = new ArrayList<Animator>();
		if (sourceHolder != null && sourceHolder.itemView != null) {
			// Mirrors the lightbox moving from 0 to sourceY, so the feed row appears to slide back
			// into its slot.
			animations.add(ObjectAnimator.ofFloat(sourceHolder.itemView, View.TRANSLATION_Y,
					-sourceY, 0));
		}

		animations.add(ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, sourceY));
		animations.add(ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0));

		String id = "";
		if (modalHolder != null && modalHolder.item != null && modalHolder.item.post != null) {
			id = modalHolder.item.post.id;
		}

		AnimatorSet set = new AnimatorSet();
		set.setDuration(220);
		set.playTogether(animations);
		set.setInterpolator(new DecelerateInterpolator(1.0f));
		set.addListener(new AnimatorListenerHelper() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removes the listener that the open animation's end callback registered.
				appController.removeLocalDataListener(dataListener);
				// Views are hidden only after the fade ends, so the exit animation stays visible.
				self.findViewById(R.id.lightbox_list_layout).setVisibility(View.GONE);
				self.setVisibility(View.GONE);
				modalHolder.itemView.setVisibility(View.GONE);
				commentsList.setVisibility(View.GONE);
				animating = false;
			}
		});
		set.start();

		// setContentVisibility(0) passes View.VISIBLE, whose value is 0.
		if (!activity.isNavigationPinned()) {
			activity.setContentVisibility(0);
		} else {
			activity.getContentView().setVisibility(View.VISIBLE);
		}

		if (activity.getActionBar() != null) {
			activity.getActionBar().show();
		}
	}

	public boolean isDetailsShown() {
		return detailsShown;
	}

	public CommentsAdapter.CommentsViewHolder getCommentHolder(int index) {
		// getChildAt returns null for an index outside the visible children, so the index must be
		// a current visible-child offset.
		return (CommentsAdapter.CommentsViewHolder) commentsList.getChildAt(index).getTag();
	}

	public void scrollToTop() {
		setCommentsListEnabled(true);
		commentsList.smoothScrollToPositionFromTop(-9000, 0, 200);
	}

	public void setCommentsListEnabled(boolean enabled) {
		commentsList.setEnabled(enabled);
		// When enabled, this also asks parent views not to intercept the list's touches.
		commentsList.requestDisallowInterceptTouchEvent(enabled);
	}

	public void updatePost(SecretPost secret) {
		// set up the placeholder content for the modal post
		modalHolder.item = new PostListItem(secret);
		activity.getPostBinder().bind(modalHolder, true);
		PostViewHelper.runPendingTask(modalHolder);
		parallaxListener.reapplyOffsets();
		commentsAdapter.setPost((SecretPost) modalHolder.item.post);
		activity.setFlag(4);

		// update the comment bar if necessary
		updateCommentFooter(secret);
		commentsAdapter.notifyDataSetChanged();

		if (!isDetailsShown()) {
			openDetails(false);
		}
	}

	public void addComment(SecretComment comment, SecretPost secret) {
		// set up the placeholder content for the modal post and reset the comment list;
		commentsAdapter.reloadComments(comment);
		commentsList.setSelection(commentsList.getCount() - 1);

		// update the comment bar if necessary
		updateCommentFooter(secret);

		// reload the post header
		modalHolder.item = new PostListItem(secret);
		activity.getPostBinder().bind(modalHolder, true);
		parallaxListener.reapplyOffsets();
	}

	/**
	 * Reset the comment bar such that a comment can be added again
	 */
	final void updateCommentState() {
		// reset the progress bar after adding a comment
		progressBar.setVisibility(View.INVISIBLE);
		modalHolder.likeIcon.setAlpha(0.0f);
		postButton.animate().alpha(1.0f);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.animate().alpha(0.0f);
		commentInput.setText("");
		commentInput.setTextColor(Color.BLACK);

		// add comment is only available if the post details have been downloaded
		if (modalHolder.item.post != null && modalHolder.item.post.isHydrated() && modalHolder.item.post.canComment) {
			// turn off the comments locked icon
			lockIcon.setVisibility(View.GONE);

			// set up as a regular comment view
			postButton.setVisibility(View.VISIBLE);
			commentInput.setHint(R.string.default_comment_prompt);
			commentInput.setVisibility(View.VISIBLE);
			disabledCommentInput.setVisibility(View.GONE);

			// when we click the comment button
			postButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Input that is empty or only whitespace shows a toast and posts nothing.
					String contents = commentInput.getText().toString().trim();
					if (contents.length() == 0) {
						Toast.makeText(activity.getApplicationContext(), "You must enter content for the comment",
								Toast.LENGTH_SHORT).show();
					} else {
						// disable the comment field and reset
						commentInput.setEnabled(false);
						postButton.setEnabled(false);
						// Hides the post button and fades in the progress bar while the comment is
						// being sent.
						postButton.animate().alpha(0.0f);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.animate().alpha(1.0f);
						modalHolder.itemView.setHasTransientState(false);
						appController.postComment(modalHolder.item.post, contents);
						MixPanel.getInstance(activity).logEvent("Pressed Post Comment");
						commentInput.setTextColor(getResources().getColor(
								R.color.disabled_text));
						commentInput.clearFocus();
						// Restores the normal layout before the keyboard hides, so the list is not
						// left in comment mode.
						exitCommentMode();
						KeyboardUtils.hideKeyboard(commentInput);
					}
				}
			});

			// when the comment field gains focus
			commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (activity.getNavigationDrawer().isOpen()) {
							activity.getNavigationDrawer().close();
						}

						// Gaining focus switches to the comment layout, and the keyboard is shown
						// only after that.
						enterCommentMode();
						KeyboardUtils.showKeyboard(commentInput);
					}
				}
			});

			// when we press the comment field
			commentInput.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activity.getNavigationDrawer().isOpen()) {
						activity.getNavigationDrawer().close();
					}
				}
			});
		} else {
			// display the comments locked icon if the post cannot be commented on
			lockIcon.setVisibility(View.VISIBLE);
			lockIcon.setColorFilter(getResources().getColor(R.color.secret_black), PorterDuff.Mode.SRC_ATOP);
			postButton.setVisibility(View.GONE);
			commentInput.setVisibility(View.GONE);

			// show the disabled version of the comment bar
			disabledCommentInput.setVisibility(View.VISIBLE);
		}
	}

	public ListView getCommentsListView() {
		return commentsList;
	}

	/**
	 * Take focus, resize and update layout after entering comment mode
	 */
	final void enterCommentMode() {
		commentMode = true;

		// expand comment layout and collapse post to a single "line"
		headerView.getLayoutParams().height = 0;
		commentsList.bringToFront();
		commentInputBar.bringToFront();
		overlay.bringToFront();
		closeButton.bringToFront();

		// fade and collapse the post for comments
		parallaxListener.setContentAlpha(PARALLAX_END);
		// Collapses the post by half its visible height. With 1080 and 150 this is -(930) / 2 =
		// -465. Odd values truncate toward zero.
		parallaxListener.setPostTranslation(parallaxListener.getCenterOffset());
		setCommentFooterSize(true);

		// move the comment bar to the top
		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) commentInputBar.getLayoutParams();
		// Puts the comment bar just below the collapsed post, for example 300 px for an offset of
		// 150.
		params.topMargin = headerOffset * 2;
		commentInputBar.setLayoutParams(params);
	}

	/**
	 * Resize the footer to reserve space for a new comment
	 */
	private void setCommentFooterSize(boolean smaller) {
		// With width 1080 and offset 150: no comments reserves 1080, one comment in comment mode
		// reserves 450, and otherwise 150. This leaves room below the last row so the list can
		// scroll it into place.
		if (commentsAdapter.getCount() == 0) {
			footerView.getLayoutParams().height = screenWidth;
		} else {
			if (commentsAdapter.getCount() < 2 && smaller) {
				footerView.getLayoutParams().height = headerOffset * 3;
			} else {
				footerView.getLayoutParams().height = headerOffset;
			}
		}
	}

	/**
	 * Show and hide the comment reply bar
	 */
	private void updateCommentFooter(SecretPost secret) {
		// enable the comment field again
		commentInput.setEnabled(true);
		postButton.setEnabled(true);

		// A null post takes this branch, so the else branch can dereference secret safely.
		if (secret == null || (secret.comments != null && !secret.comments.isEmpty())) {
			// hide the default prompt
			commentInputBar.setVisibility(View.GONE);
			if (!activity.hasFlag(4)) {
				activity.setFlag(4);
				if (secret != null) {
					appController.markPostRead(secret.id, true, -1, activity.getRequestCallback());
				}
			}
		} else {
			// show the first comment view
			commentInputBar.setVisibility(View.VISIBLE);
			TextView commentNotice =
					(TextView) commentInputBar.findViewById(R.id.lightbox_comment_bar_text);
			View spinner = commentInputBar.findViewById(R.id.lightbox_comment_bar_progress);

			// The first call after opening shows the spinner and sends the read request. Later
			// calls show the enabled or disabled prompt based on canComment.
			if (!activity.hasFlag(4)) {
				spinner.setVisibility(View.VISIBLE);
				activity.setFlag(4);
				commentNotice.setVisibility(View.GONE);
				appController.markPostRead(secret.id, true, -1, activity.getRequestCallback());
			} else {
				if (secret.canComment) {
					spinner.setVisibility(View.GONE);
					commentNotice.setVisibility(View.VISIBLE);
					commentNotice.setText(R.string.comment_bar_enabled_text);
				} else {
					spinner.setVisibility(View.GONE);
					commentNotice.setVisibility(View.VISIBLE);
					commentNotice.setText(R.string.comment_bar_disabled_text);
				}
			}
		}
	}

	/**
	 * Restore the comment list to an enabled state [for swipe actions]
	 * 
	 */
	public void restoreState() {
		if (needsRestore) {
			setCommentsListEnabled(true);
			PostViewHelper.toggleSwipeState(modalHolder, activity);
			needsRestore = false;
		}
	}

	/**
	 * Dispatch interactions to highlight state and comment list manager
	 */
	public void onInteraction(BasePostViewHolder viewHolder, InteractionType type) {
		// don't handle events if the nav drawer is visible
		if (!activity.getNavigationDrawer().isOpen()) {
			switch (type) {
				case Details:
					if (isCommentMode()) {
						KeyboardUtils.hideKeyboard(commentInput);
						exitCommentMode();
					}
					if (needsRestore) {
						restoreState();
					} else {
						if (!animating) {
							// Skipped while an open or close animation runs, so two animations
							// never overlap from this path.
							close();
						}
					}
					break;
				case MenuPan:
					if (isOpen()) {
						if (needsRestore) {
							restoreState();
						} else {
							setCommentsListEnabled(false);
							showPost(modalHolder);
						}
					}
					break;
				case ScrollDetails:
					if (isCommentMode()) {
						exitCommentMode();
						KeyboardUtils.hideKeyboard(commentInput);
					}
					scrollToTop();
					break;
				case Remove:
					close();
					break;
				case Share:
				case Flag:
				case Subscription:
					restoreState();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Dispatch touch events to the surface of the animating post
	 * 
	 * @return	true if the event was handled, false if not
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The swipe handler sees every touch before the children, unless the navigation drawer is
		// open. When it returns true, super is skipped and the children never get the event. When
		// the modal holder or its view is null, nothing is dispatched and false is returned.
		return getModalHolder() != null && getModalHolder().itemView != null && ((activity.getNavigationDrawer().isOpen() ? false :
				swipeHandler.onTouch(getModalHolder().itemView, ev)) || super.dispatchTouchEvent(ev));
	}

	/**
	 * Restore the modal post
	 */
	void resetPost(PostViewHolder holder, Context activity) {
		needsRestore = false;
		PostViewHelper.completeSwipeLike(holder, activity);
	}

	/**
	 * Restore post as list item in details header
	 */
	public void showPost(PostViewHolder holder) {
		needsRestore = true;
		PostViewHelper.toggleSwipeState(holder, activity);
	}

	/**
	 * Animate the drawer background/content to animate to a "stowed" menu state
	 */
	void animatePost(Resources resources, PostViewHolder holder, int x, int swipeX) {
		needsRestore = true;
		PostViewHelper.updateSubscribeSwipe(resources, holder, x, swipeX);
	}

	/**
	 * Show a hint that the user can reset the swipe action on this item
	 */
	void offsetPost(PostViewHolder holder, int x, int swipeX) {
		needsRestore = false;
		PostViewHelper.setSwipeOffset(holder, x, swipeX);
	}

	/**
	 * Set the background highlight state and text/icon opacity for positive or negative actions
	 */
	public void setCommentHighlight(ListView view, CommentsAdapter.CommentsViewHolder holder, boolean positive) {
		if (holder == null) {
			return;
		}

		// Nothing changes when the holder is already in the requested state, so repeated swipe
		// events in one direction have no effect.
		if ((positive && holder.swiped) || (!positive && !holder.swiped)) {
			return;
		}

		// disable the list during the anim to get the full desired effect
		view.setEnabled(false);

		if (positive) {
			// Only one comment stays highlighted: the previously active one springs back to 0
			// before this one springs to 1.
			if (hasActiveComment) {
				activeCommentHolder.spring.setEndValue(0d);
				activeCommentHolder.swiped = false;
			}
			holder.swiped = true;
			holder.spring.setEndValue(1d);
			hasActiveComment = true;
			activeCommentHolder = holder;
		} else {
			holder.swiped = false;
			holder.spring.setEndValue(0d);
			hasActiveComment = false;
		}
	}

	/**
	 * Dispatch touch events to the listview hosting the selected view holder
	 */

	class LightboxSwipeHandler extends SwipeDetector {
		Context context;

		LightboxSwipeHandler(Context context) {
			super(context, 3.0f, 120.0f, 200.0f);
			this.context = context;
		}

		@Override
		protected void onSwipeReleased() {
			if (modalHolder == null || modalHolder.item == null) {
				return;
			}

			if (modalHolder.item.likeInProgress) {
				long start = modalHolder.postTimestamp;
				PostViewHelper.finishSwipeGesture(activity, modalHolder, activity, start);
			}

			// restore the modal post
			if (modalHolder.item.swipeInProgress) {
				resetPost(modalHolder, activity);
			}
		}

		@Override
		protected void onSwipeHeld() {
			if (modalHolder == null || modalHolder.item == null) {
				return;
			}

			// swipe and hold to menu pan
			if (modalHolder.item.swipeInProgress) {
				showPost(modalHolder);
			}
		}

		@Override
		protected boolean onLikeSwipe() {
			// if the detail view is not open, return;
			if (!isOpen()) {
				return false;
			}

			int position = getPositionForTouch(lastEvent);
			if (getPositionForTouch(lastEvent) > 0) {
				setCommentHighlight(getCommentsListView(), getCommentHolder(position), false);
			}

			// Consuming the swipe here keeps a touch on a comment row, or a swipe while comments
			// are visible, from liking the post.
			if ((isOpen() && isCommentsVisible()) || getPositionForTouch(lastEvent) > 0) {
				return true;
			}

			long time = lastEvent.getEventTime() - firstEvent.getEventTime();
			// Velocity is in pixels per millisecond: 360 px in 150 ms is 2.4, above the 1.8
			// threshold. The division is in float, so a zero duration gives Infinity or NaN
			// instead of throwing.
			float velocity = ((lastEvent.getX() - firstEvent.getX()) / (time));
			if (modalHolder != null && modalHolder.item != null && lastEvent != null) {
				if (modalHolder.container.getTranslationX() >= activity
						.getSwipeIndicator().getWidth()) {
					if (velocity > 1.8f) {
						PostViewHelper.startSwipeLike(activity, modalHolder,
								(int) firstEvent.getX(), velocity);
					} else {
						PostViewHelper.updateSwipeLikeOffset(activity, modalHolder,
								(int) lastEvent.getX(), (int) firstEvent.getX());
					}
				} else {
					// Before the post passes the swipe indicator width, it only shows an offset
					// hint.
					offsetPost(modalHolder, (int) lastEvent.getX(), (int) firstEvent.getX());
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected boolean onMenuSwipe() {
			// While the post is in a swiped state, menu swipes are consumed with no action until
			// it is restored.
			if (!needsRestore) {
				int position = getPositionForTouch(lastEvent);
				if (position > 0) {
					setCommentHighlight(getCommentsListView(), getCommentHolder(position), true);
				} else if (!isOpen() || !isCommentsVisible()) {
					if (modalHolder != null && modalHolder.item != null && lastEvent != null) {
						// A subscribe-locked post does not move on a menu swipe.
						if (!modalHolder.item.subscribeLocked) {
							animatePost(getResources(), modalHolder, (int) lastEvent.getX(), (int)
									firstEvent.getX());
						}
					} else {
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Handle scroll events to collapse the modal post and fade its content
	 */
	public class LightboxParallaxListener implements AbsListView.OnScrollListener {
		private boolean pinned;
		private float alphaValue;
		private int translationValue;

		public LightboxParallaxListener() {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll start while the post has no horizontal offset calls showPost, which sets
			// needsRestore.
			if (scrollState != SCROLL_STATE_IDLE) {
				if (modalHolder.container != null && modalHolder.container.getTranslationX() == 0) {
					showPost(modalHolder);
				}
			}

			if (scrollState == SCROLL_STATE_IDLE) {
				activity.getNavigationDrawer().onListIdle(activity, commentsList);
			}
		}

		public void resetPostAppearance() {
			if (modalHolder.item.post != null && modalHolder.item.post.isHydrated()) {
				PostViewHelper.runPendingTask(modalHolder);
			}
			modalHolder.postImage.setAlpha(1f);
			// Clears any tint left on the image by earlier swipe states.
			modalHolder.postImage.setBackgroundColor(0x00000000);
		}

		public void reapplyOffsets() {
			setContentAlpha(alphaValue);
			setPostTranslation(translationValue);
		}

		final int getCenterOffset() {
			// Half the visible post height, negated to move the post upward.
			return -(screenWidth - headerOffset) / 2;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (modalHolder.itemView == null) {
				return;
			}

			// With no visible children, getChildAt(0) below would be null.
			if (visibleItemCount == 0) {
				return;
			}

			// Offsets update only while the header row is the first visible item and comment mode
			// is off. Otherwise the last values are kept.
			if (firstVisibleItem == 0 && !isCommentMode()) {
				// Bottom minus height is the header's top. At rest the list's top padding puts it
				// at headerOffset, so gap is 0 and the post stays in front. Any upward scroll
				// makes gap negative and pins the comment list above the post.
				int headerHeight = headerView.getBottom() - headerView.getHeight();
				int gap = headerHeight - headerOffset;
				// The post moves at half the list's scroll speed. With headerOffset 150, scrolling
				// 200 px puts the first child's top at -50, so the translation is (-50 - 150) / 2
				// = -100.
				int translation = (commentsList.getChildAt(0).getTop() - headerOffset) / 2;
				// Maps linearly from the header bottom in [screenWidth, 0] to alpha [0, 1]. At
				// rest the bottom is 150 + 930 = 1080 = screenWidth, giving 0. With a bottom of
				// 540 the result is 0.5.
				float alpha = (float) SpringUtil.mapValueFromRangeToRange(headerView.getBottom(),
						screenWidth, 0, PARALLAX_START, PARALLAX_END);
				if (gap >= 0 && !isCommentMode()) {
					modalHolder.itemView.bringToFront();
					closeButton.bringToFront();
					isCommentsVisible = false;
					pinned = false;
				} else {
					// The z-order reshuffle runs once per transition into the pinned state, not on
					// every scroll callback.
					if (!pinned) {
						commentsList.bringToFront();
						closeButton.bringToFront();
						overlay.bringToFront();
						modalContainer.invalidate();
						pinned = true;
					}
					isCommentsVisible = true;
				}
				setPostTranslation(translation);
				setContentAlpha(alpha);
			}
		}

		public void setPostTranslation(int value) {
			// Stored so that reapplyOffsets can restore the offset after a rebind.
			translationValue = value;
			if (modalHolder.itemView != null) {
				modalHolder.itemView.setTranslationY(translationValue);
			}
		}

		public void setContentAlpha(float value) {
			alphaValue = value;
			if (modalHolder != null) {
				if (modalHolder.thumbnail != null) {
					modalHolder.thumbnail.setAlpha(alphaValue);
				}
				// Thumbnail and text alphas are complementary: as the thumbnail fades in, the text
				// fades out.
				modalHolder.secondaryText.setAlpha(1.0f - alphaValue);
				modalHolder.commentCountView.setAlpha(1.0f - alphaValue);
				modalHolder.commentIcon.setAlpha(1.0f - alphaValue);
				modalHolder.replyCountView.setAlpha(1.0f - alphaValue);
				modalHolder.overflowIcon.setAlpha(1.0f - alphaValue);
				modalHolder.headerText.setAlpha(1.0f - alphaValue);
			}
		}
	}
}
