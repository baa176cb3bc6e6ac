/*
 * Backs a feed list with items read from SecretCache under one stream key, and builds a view for
 * each of fourteen view types: posts with and without an image, two kinds of pending post, and a
 * range of promo layouts. getView inflates a layout and attaches a holder only when no recycled
 * view is given, though promo types get a fresh holder on recycled views too; bindView then fills
 * the holder from the cached item. Post binding runs through populatePost, which makes this
 * adapter the click listener on the post's controls; onClick reads the holder back from the tapped
 * view and passes the tap to the OnInteractionListener through dispatchInteraction. Bound promos
 * are recorded in promoViews and visiblePromos so refreshPromo and getPromos can reach them later,
 * and promo actions are relayed to the hosting context, which must implement PromoHost.
 */
package ly.secret.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.Glide;

import app.ui.AppController;
import ly.secret.android.R;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Post;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.TypeableModel;
import ly.secret.android.ui.coachmarks.Coachmarks;
import ly.secret.android.ui.feed.InteractionType;
import ly.secret.android.ui.feed.ListViewProvider;
import ly.secret.android.ui.feed.PromoHost;
import ly.secret.android.ui.feed.OnInteractionListener;
import ly.secret.android.ui.feed.OnPostReadListener;
import ly.secret.android.ui.promo.PromoViewHolder;
import ly.secret.android.ui.promo.PromoViewHolder$OnPromoActionListener;
import ly.secret.android.ui.widget.DialogShower;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.SizeUtils;
import ly.secret.android.utils.Util;

/**
 * An adapter for feeds.
 */
public class FeedAdapter extends BaseAdapter implements View.OnClickListener, PromoViewHolder$OnPromoActionListener {
	/**
	 * Compile-time switch; while it is false, bindView never shows the Read/Unread footer text.
	 */
	private static final boolean showReadStatus = false;

	/**
	 * Converted to a String once, so getCount, getItem and getItemViewType all query SecretCache
	 * with the same key.
	 */
	private final String feedId;

	private LayoutInflater inflater;
	private Context context;
	private OnInteractionListener interactionListener;

	private AppController appController;
	private int highlightColor;

	private DialogShower dialogShower;
	private int screenWidth;
	private int screenWidthDp;
	/**
	 * Passed unchanged into every PromoViewHolder that setupPromoView creates.
	 */
	private int promoStyle;
	/**
	 * When true, bindView leaves read state and the read listener alone, so nothing is marked read
	 * just by being shown.
	 */
	private boolean disableReadMarking;
	/**
	 * Maps a promo id to the view it was last bound into, so refreshPromo can rebind that holder
	 * without searching the list.
	 */
	private HashMap<String, View> promoViews = new HashMap<String, View>();
	private FeedAdapter$OnBindListener bindListener;
	private OnPostReadListener postReadListener;
    /**
     * Promos bound at least once, in first-bind order, with duplicates kept out by Promo.equals;
     * getPromos returns this list.
     */
    private ArrayList<Promo> visiblePromos = new ArrayList<Promo>();

    public FeedAdapter(int feedId, Context ctx, OnInteractionListener oi, FeedAdapter$OnBindListener onBindListener, OnPostReadListener readListener, DialogShower dd, boolean disableReadMarking, int promoStyle) {
		super();

		// The feed's number is its stream id in SecretCache.
		this.feedId = String.valueOf(feedId);

		context = ctx;
		appController = AppController.getInstance(context);
		interactionListener = oi;
		inflater = LayoutInflater.from(context);
		final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// Width in dp, for example 1080 px at density 3.0 gives 360; it drives promo holders and
		// the text scaling in populatePost.
		screenWidthDp = Math.round(screenWidth / metrics.density);
		bindListener = onBindListener;
		postReadListener = readListener;
		dialogShower = dd;
		this.disableReadMarking = disableReadMarking;
		this.promoStyle = promoStyle;

		// Accent color for the text and icons of posts without an image, applied in styleDarkPost.
		highlightColor = context.getResources().getColor(2131230764);
	}

	public int getCount() {
		return SecretCache.getCount(feedId);
	}

	public Object getItem(int i) {
		return SecretCache.getItem(feedId, i);
	}

	/**
	 * The stable id is the hashCode of the canonical id, so it follows the item rather than its
	 * position. It is also stored as postTimestamp, createdAt or updatedAt and sent as the
	 * interaction id.
	 */
	public long getItemId(int i) {
		TypeableModel post = ((TypeableModel)getItem(i));
		return post.getCanonicalId().hashCode();
	}

	/**
	 * Creates a layout and holder only when no view is recycled; a recycled post view keeps its
	 * holder and style. Both paths end in bindView.
	 */
	public View getView(int i, View view, ViewGroup viewGroup) {
		View v = null;
		int viewType = getItemViewType(i);

		if (view == null) {
			switch (viewType) {
				case 0:
					v = inflater.inflate(2130903122, viewGroup, false);
					final PostViewHolder h = new PostViewHolder(v, screenWidth, context);
					v.setTag(h);
					// Parks the bottom section off to the right when the row is created.
					v.findViewById(R.id.bottomSection).setTranslationX(1500);
					// itemPosition records the view type (0 here, 13 for the text-only case), not
					// the list position.
					h.itemPosition = viewType;
					styleLightPost(h);
					break;
				case 1:
					// Type 1 gets no holder; bindView looks up its image view by id on each bind.
					v = inflater.inflate(2130903124, viewGroup, false);
					break;
				case 2:
					v = inflater.inflate(2130903123, viewGroup, false);

					final PendingPostViewHolder pendingPostViewHolder = new PendingPostViewHolder(v);
					v.setTag(pendingPostViewHolder);
					pendingPostViewHolder.position = viewType;
					// createdAt is set here and again on every bind. Remove and retry clicks
					// report it as the interaction id.
					pendingPostViewHolder.createdAt = getItemId(i);
					break;
				case 3:
				case 4:
				case 5:
				case 8:
				case 9:
				case 12:
					// These six promo types share one layout; setupPromoView then sets its height
					// and attaches the holder.
					v = inflater.inflate(2130903140, viewGroup, false);
					setupPromoView(v, i);
					break;
				case 6:
					v = inflater.inflate(2130903144, viewGroup, false);
					setupPromoView(v, i);
					break;
				case 7:
					v = inflater.inflate(2130903145, viewGroup, false);
					setupPromoView(v, i);
					break;
				case 10:
					v = inflater.inflate(2130903141, viewGroup, false);
					setupPromoView(v, i);
					break;
				case 11:
					v = inflater.inflate(2130903143, viewGroup, false);
					setupPromoView(v, i);
					break;
				case 13:
					v = inflater.inflate(2130903122, viewGroup, false);
					final PostViewHolder h2 = new PostViewHolder(v, screenWidth, context);
					v.setTag(h2);
					v.findViewById(R.id.bottomSection).setTranslationX(1500);
					h2.itemPosition = viewType;
					styleDarkPost(h2);
					break;
			}
		} else {
			// On reuse, only promo types are set up again, which replaces their holder and resets
			// the row height; post and pending holders are reused as they are.
			switch (viewType) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					setupPromoView(view, i);
					break;
			}
			v = view;
		}

		bindView(v, context, i);
		return v;
	}

	/**
	 * Makes the promo row as tall as the screen is wide, then attaches a new PromoViewHolder with
	 * this adapter as its action listener; updatedAt takes the item's stable id. Does nothing when
	 * v is null.
	 */
	private void setupPromoView(View v, int i) {
		if (v != null) {
			final ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = screenWidth;
			v.setLayoutParams(params);

			final PromoViewHolder holder = new PromoViewHolder(v, dialogShower, screenWidthDp, promoStyle, this);
			holder.updatedAt = getItemId(i);
			v.setTag(holder);
		}
	}

	/**
	 * Style for posts with an image: the image, the thumbnail and the secondary text's height are
	 * sized to the screen width, text and icons turn white over the picture, and the thumbnail's
	 * color filter is cleared.
	 */
	public void styleLightPost(PostViewHolder postViewHolder) {
		postViewHolder.postImage.getLayoutParams().height = screenWidth;
		postViewHolder.postImage.getLayoutParams().width = screenWidth;
		postViewHolder.thumbnail.getLayoutParams().height = screenWidth;
		postViewHolder.thumbnail.getLayoutParams().width = screenWidth;
		postViewHolder.secondaryText.getLayoutParams().height = screenWidth;
		postViewHolder.secondaryText.setTextColor(0xFFFFFFFF);

		postViewHolder.headerText.setTextColor(0xFFFFFFFF);
		postViewHolder.commentCountView.setTextColor(0xFFFFFFFF);
		postViewHolder.replyCountView.setTextColor(0xFFFFFFFF);
		postViewHolder.commentIcon.setColorFilter(0xFFFFFFFF);
		postViewHolder.flagIcon.setColorFilter(0xFFFFFFFF);
		postViewHolder.moreIcon.setColorFilter(0xFFFFFFFF);
		postViewHolder.thumbnail.setColorFilter(null);
		postViewHolder.deliveredIconView.setColorFilter(context.getResources().getColor(2131230760));
		postViewHolder.shareIcon.setColorFilter(0xFFFFFFFF);
	}

	/**
	 * Uses the same sizing as styleLightPost, but text and most icons take highlightColor and the
	 * secondary text turns black. Unlike styleLightPost, it leaves the thumbnail and
	 * delivered-icon filters as they were.
	 */
	public void styleDarkPost(PostViewHolder postViewHolder) {
		postViewHolder.postImage.getLayoutParams().height = screenWidth;
		postViewHolder.postImage.getLayoutParams().width = screenWidth;
		postViewHolder.thumbnail.getLayoutParams().height = screenWidth;
		postViewHolder.thumbnail.getLayoutParams().width = screenWidth;
		postViewHolder.secondaryText.getLayoutParams().height = screenWidth;

		postViewHolder.headerText.setTextColor(highlightColor);
		postViewHolder.commentCountView.setTextColor(highlightColor);
		postViewHolder.replyCountView.setTextColor(highlightColor);
		postViewHolder.secondaryText.setTextColor(0xFF000000);
		postViewHolder.commentIcon.setColorFilter(highlightColor);
		postViewHolder.flagIcon.setColorFilter(highlightColor);
		postViewHolder.moreIcon.setColorFilter(highlightColor);
		postViewHolder.shareIcon.setColorFilter(0xFF888888);
	}

	/**
	 * Maps the model type to a view type. Model type 1 becomes 0 with an image or 13 without one;
	 * types 2 through 13 shift down by one (for example 5 gives 4); any other type gives 0. An
	 * empty feed gives 0, and a null item gives the base class's value, which is 0 for
	 * BaseAdapter.
	 */
	@Override
	public int getItemViewType(int i) {
		int type = 0;
		if (SecretCache.getCount(feedId) < 1) {
			type = 0;
		} else {
			TypeableModel item = ((TypeableModel)SecretCache.getItem(feedId, i));
			if (item != null) {
				switch (item.getType()) {
					case 1:
						// posts without an image use the dark layout
						if (((SecretPost)item).hasImage()) {
							type = 0;
						} else {
							type = 13;
						}
						break;
					case 2:
						type = 1;
						break;
					case 3:
						type = 2;
						break;
					case 4:
						type = 3;
						break;
					case 5:
						type = 4;
						break;
					case 6:
						type = 5;
						break;
					case 7:
						type = 6;
						break;
					case 8:
						type = 7;
						break;
					case 9:
						type = 8;
						break;
					case 10:
						type = 9;
						break;
					case 11:
						type = 10;
						break;
					case 12:
						type = 11;
						break;
					case 13:
						type = 12;
						break;
					default:
						type = 0;
						break;
				}
			} else {
				type = super.getItemViewType(i);
			}
		}
		return type;
	}

	/**
	 * Views in transient state, such as mid-animation, are not rebound. Otherwise binding goes by
	 * view type: posts through populatePost, pending posts by decoding their local image, and
	 * promos by binding their holder and recording them for refreshPromo and getPromos.
	 */
	public void bindView(View v, Context ctx, int i) {
		if (v.hasTransientState()) return;

		int viewType = getItemViewType(i);

		switch (viewType) {
			case 0:
			case 13:
				PostViewHolder postHolder = (PostViewHolder) v.getTag();
				SecretPost post = (SecretPost) getItem(i);
				if (post != null && postHolder != null) {
					boolean imageChanged = true;
					// populatePost stores the image URL in dateText, so a matching URL means this
					// holder already has this image requested and the Glide reload is skipped; an
					// empty URL always counts as changed.
					if (!TextUtils.isEmpty(post.getDefaultImage()) && post.getDefaultImage().equals(postHolder.dateText)) {
						imageChanged = false;
					}
					postHolder.item = new PostListItem(post);
					// Refreshed on every bind because a reused holder may now show a different
					// item.
					postHolder.postTimestamp = getItemId(i);
					if (showReadStatus) {
						postHolder.footerText.setVisibility(View.VISIBLE);
						postHolder.footerText.setText(postHolder.item.post.isRead() ? "Read" : "Unread");
					}
					postHolder.setOnClickAction(context);
					if (!disableReadMarking) {
						appController.markSecretRead(post.id);
						if (!postHolder.item.post.isRead()) {
							appController.markSecretUnread(post.id);
						}
						// Only unread posts reach the listener, and the cached model is marked
						// read before the listener is told.
						if (!postHolder.item.post.isRead() && postReadListener != null) {
							post.markRead();
							postReadListener.onPostRead(postHolder.item.post.id);
						}
					}
					// Style was fixed when the holder was created for type 0 or 13, so only
					// content is bound here; bindPost is the path that restyles.
					populatePost(postHolder, context, false, imageChanged);
				} else {
					Log.warn("PostViewHolder", "No secret post found");
				}
				break;
			case 1: {
				// Decodes the pending image from the file path of its Uri; if decoding fails the
				// bitmap is null and the image view shows nothing.
				Uri pendingUri = ((PendingSecretPost) getItem(i)).getPendingUri();
				if (pendingUri != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(pendingUri.getPath(), options);
					View imageView = v.findViewById(2131296518);
					if (imageView != null) {
						((ImageView) imageView).setImageBitmap(bitmap);
					}
				}
				break;
			}
			case 2:
				PendingPostViewHolder pendingPostViewHolder = (PendingPostViewHolder) v.getTag();
				PendingSecretPost pendingSecretPost = (PendingSecretPost) getItem(i);
				pendingPostViewHolder.item = new PostListItem(pendingSecretPost);
				// Refreshed on every bind, because remove and retry clicks report this value and
				// the holder may have been reused for another item.
				pendingPostViewHolder.createdAt = getItemId(i);
				bindPendingPost(pendingPostViewHolder);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12: {
				// Takes the holder from the tag that setupPromoView set, binds it, and then
				// records the promo; promoViews keeps only the latest view for each promo id.
				final PromoViewHolder holder = (PromoViewHolder)v.getTag();
				Promo promo = (Promo)getItem(i);
				holder.promo = promo;

				holder.bind(ctx);

				addPromo(promo);
				promoViews.put(promo.id, v);

				break;
			}
			case 7: {
				final PromoViewHolder holder = (PromoViewHolder)v.getTag();
				Promo promo = (Promo)getItem(i);
				holder.promo = promo;

				holder.bind(ctx);

				addPromo(promo);
				promoViews.put(promo.id, v);

				break;
			}
			default:
				break;
		}
	}

	/**
	 * Points the remove and retry buttons at this adapter's onClick and tags each with the holder,
	 * so the click can recover createdAt. Both buttons are looked up inside pendingIndicator, not
	 * the row root.
	 */
	public void bindPendingPost(PendingPostViewHolder h) {
		View v = h.pendingIndicator;
		PendingSecretPost post = (PendingSecretPost) h.item.post;

		View r = v.findViewById(R.id.remove_button);
		r.setOnClickListener(this);
		r.setTag(h);

		r = v.findViewById(R.id.retry_button);
		r.setOnClickListener(this);
		r.setTag(h);

		Uri postImageUri = post.getPendingUri();
		if (postImageUri != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(postImageUri.getPath(), options);
			ImageView imageView = ((ImageView) v.findViewById(R.id.retry_button));
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * contains compares with Promo.equals by scanning the list, so equal promos are recorded once.
	 */
	private void addPromo(Promo promo) {
	    if (!visiblePromos.contains(promo)) {
            visiblePromos.add(promo);
        }
	}

	/**
	 * Rebinds the holder last recorded under this promo's id using the promo the holder already
	 * carries; the argument only supplies the id. An id never bound is only logged.
	 */
	public void refreshPromo(Promo promo) {
		View v = promoViews.get(promo.id);
		if (v != null) {
			final PromoViewHolder holder = (PromoViewHolder)v.getTag();
			holder.bind(context);
		} else {
			Log.e("promo", "Promo reload received for out-of-view promo");
		}
	}

	/**
	 * Rebinds an existing post holder: it restyles for image or no-image and always reloads the
	 * image; forceLabel is passed on as populatePost's forceTranslucent.
	 */
	public void bindPost(PostViewHolder h, boolean forceLabel) {
		if (((Post) h.item.post).hasImage()) {
			styleLightPost(h);
		} else {
			styleDarkPost(h);
		}
		populatePost(h, context, forceLabel, true);
	}

	/**
	 * imageShown is set from forceTranslucent. Each tappable view gets this adapter as listener
	 * and the holder as tag, which is how onClick finds the holder again.
	 */
	private void populatePost(PostViewHolder postViewHolder, Context ctx, boolean forceTranslucent, boolean needsImage) {
		postViewHolder.imageShown = forceTranslucent;
		View v;

		// Set click listeners
		v = postViewHolder.headerLayout;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);

		v = postViewHolder.primaryText;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);

		v = postViewHolder.moreIcon;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);
		v.setAlpha(forceTranslucent ? 0.7f : 1.0f);

		v = postViewHolder.clickableLayout;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);

		v = postViewHolder.usernameText;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);

		v = postViewHolder.subtitleText;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);

		v = postViewHolder.commentIcon;
		v.setOnClickListener(this);
		v.setTag(postViewHolder);

		v = postViewHolder.timeView;
		v.setTag(postViewHolder);
		v.setOnClickListener(this);

		Post post = (Post) postViewHolder.item.post;

		// The context must be a ListViewProvider. A coachmark tied to another holder or post is
		// dismissed.
		if (postViewHolder.isSelected) {
			Coachmarks curCoachmark = Coachmarks.getInstance(context, ((ListViewProvider) context).getFeedContainer(), this);
			if (curCoachmark.currentHolder != postViewHolder|| curCoachmark.post != post) {
				curCoachmark.dismiss(postViewHolder);
			}
		}

		postViewHolder.bindVisibility(post, View.VISIBLE);

		int textSize = context.getResources().getInteger(2131427333);
		// Text size is the configured integer scaled by SizeUtils for the screen width in dp; the
		// text box is 87.5% of the screen width, for example 945 px on a 1080 px screen.
		postViewHolder.secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SizeUtils.scaleValue(textSize, screenWidthDp));
		postViewHolder.secondaryText.getLayoutParams().width = Math.round(screenWidth * 0.875f);
		postViewHolder.secondaryText.setText(post.message);

		postViewHolder.headerText.setText(post.deliveredLabel);
		postViewHolder.commentCountView.setText(Util.formatCount(post.getCommentCount()));
		PostViewHelper.setCommentIcon(postViewHolder.commentIcon, post);

		postViewHolder.bindPost(ctx, postViewHolder, post);

		// Records the image URL for the imageChanged check on the next bindView.
		postViewHolder.dateText = post.getDefaultImage();
		// Cancels any earlier Glide load into this holder's target, so an older image from a
		// previous item cannot land on the reused row.
		if (needsImage && postViewHolder.imageTarget != null) {
			Glide.clear(postViewHolder.imageTarget);
		}

		if (needsImage) {
			Glide.clear(postViewHolder.thumbnail);
			// For image posts the view is blanked white and bindVisibility gets INVISIBLE while
			// the bitmap loads into imageTarget; the spinner shows unless forceTranslucent is set.
			if (post.hasImage()) {
				postViewHolder.postImage.setImageDrawable(null);
				postViewHolder.postImage.setBackgroundColor(0xFFFFFFFF);
				postViewHolder.bindVisibility(post, View.INVISIBLE);
				Log.debug("PostViewHolder", "Position: getting image from "+post.getDefaultImage());
				if (!forceTranslucent) {
					postViewHolder.loadingSpinner.setVisibility(View.VISIBLE);
				}
				Glide.with(context).load(post.getDefaultImage()).asBitmap().into(postViewHolder.imageTarget);
			} else {
				postViewHolder.loadingSpinner.setVisibility(View.INVISIBLE);
				postViewHolder.postImage.setImageDrawable(null);
				postViewHolder.postImage.setBackgroundColor(0xFFFFFFFF);
				PostViewHelper.setDisabledIcon(context, postViewHolder);
				postViewHolder.bindVisibility(post, View.VISIBLE);
			}
		}
		// New listener objects are made on each bind; like onClick, both route through
		// dispatchInteraction.
		postViewHolder.postImage.setOnClickListener(new FeedAdapter$1(this, postViewHolder));

		postViewHolder.flagIcon.setOnClickListener(new FeedAdapter$2(this, postViewHolder));

		// Items not marked animateIn are parked off to the right with a transparent thumbnail;
		// marked items are placed in view at full opacity.
		if (!postViewHolder.item.animateIn) {
			postViewHolder.container.setTranslationX(1500);
			postViewHolder.thumbnail.setAlpha(0.0f);
		} else {
			postViewHolder.container.setTranslationX(0);
			postViewHolder.thumbnail.setAlpha(1.0f);
		}

		postViewHolder.shareIcon.setImageResource(2130837824);
		postViewHolder.shareIcon.setVisibility(View.GONE);

		// Runs last, so the listener sees the holder fully populated.
		if (bindListener != null) {
			bindListener.onBind(postViewHolder);
		}
	}

	/**
	 * Routes taps by view id; each view was tagged with its holder in populatePost or
	 * bindPendingPost. Post taps send postTimestamp and pending-post taps send createdAt, both the
	 * item's stable id; ids not listed here are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			// Interaction items
			case R.id.commentIcon:
				PostViewHolder commentHolder = (PostViewHolder) v.getTag();
				dispatchInteraction(commentHolder, InteractionType.Comment, commentHolder.postTimestamp);
				break;

			case 2131296513:
			case 2131296514:
				PostViewHolder shareHolder = (PostViewHolder) v.getTag();
				dispatchInteraction(shareHolder, InteractionType.ShareIcon, shareHolder.postTimestamp);
				break;
			case R.id.headerLayout:
				PostViewHolder headerLayoutHolder = (PostViewHolder) v.getTag();
				dispatchInteraction(headerLayoutHolder, InteractionType.Subscription, headerLayoutHolder.postTimestamp);
				break;
			case R.id.flagIcon:
				PostViewHolder flagHolder = (PostViewHolder) v.getTag();
				dispatchInteraction(flagHolder, InteractionType.Flag, flagHolder.postTimestamp);
				break;
			case R.id.dateTimeText:
				PostViewHolder removeHolder = (PostViewHolder) v.getTag();
				dispatchInteraction(removeHolder, InteractionType.Remove, removeHolder.postTimestamp);
				break;
			case R.id.heartIcon:
				PostViewHolder heartHolder = (PostViewHolder) v.getTag();
				dispatchInteraction(heartHolder, InteractionType.Heart, heartHolder.postTimestamp);
				break;

			case R.id.shareLabel:
				PostViewHolder shareLabelHolder = (PostViewHolder)v.getTag();
				dispatchInteraction(shareLabelHolder, InteractionType.Share, shareLabelHolder.postTimestamp);
				break;

			// Pending post items
			case R.id.remove_button: {
				PendingPostViewHolder h = (PendingPostViewHolder) v.getTag();
				dispatchInteraction(h, InteractionType.RemovePendingPost, h.createdAt);
				break;
			}
			case R.id.retry_button:
				PendingPostViewHolder pendingHolder = (PendingPostViewHolder) v.getTag();
				dispatchInteraction(pendingHolder, InteractionType.RetryPendingPost, pendingHolder.createdAt);
				break;
		}
	}

	/* Promo callbacks */

	@Override
	public void onDismiss(PromoViewHolder h) {
		// Hides the promo with an animation and tells the host to drop it.
		hidePromo(h);
	}

	@Override
	public void onReload(PromoViewHolder h) {
		// Slides the action view out and requests a fresh copy of the promo from AppController.
		removePromo(h);
	}

	/**
	 * This and the next two callbacks cast the context to PromoHost, so a context that does not
	 * implement it throws ClassCastException.
	 */
	@Override
	public void onBeginCompose(PromoViewHolder h, Bundle additionalBundle) {
		((PromoHost)context).beginCompose(additionalBundle);
	}

	@Override
	public void onShare(String pkgName, String message) {
		((PromoHost)context).share(pkgName, message);
	}

	@Override
	public void onEnableNearby() {
		// Opens the system location settings screen from the adapter's context.
		context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	public void onRefreshStream() {
		((PromoHost)context).refreshStream(false, true);
	}

	/* End promo callbacks */

	public void hidePromo(final PromoViewHolder holder) {
		// animate hide
		if (holder.actionView != null && holder.actionView.getVisibility() == View.VISIBLE) {
			// Only a visible action view slides out. The host's hidePromo is called right away,
			// without waiting for the animation.
			final Animation slideOut = AnimationUtils.loadAnimation(context, 2130968586);

			slideOut.setAnimationListener(new FeedAdapter$3(this, holder));

			holder.actionView.startAnimation(slideOut);
		}

		((PromoHost)context).hidePromo(holder.rootView, holder.promo.id);
	}

	/**
	 * Unlike hidePromo, it starts the slide-out without a visibility check and attaches no
	 * listener, so the action view is not set to GONE afterwards; holder.actionView must be
	 * non-null.
	 */
	public void removePromo(PromoViewHolder holder) {
		final Animation slideOut = AnimationUtils.loadAnimation(context, 2130968586);
		holder.actionView.startAnimation(slideOut);

		Bundle extras = new Bundle();
		extras.putParcelable("e_promos", holder.promo);
		// 23 RELOAD_PROMO; the reply reaches listeners as onPromosReceived.
		AppController.getInstance(context).sendRequest(23, extras);
	}

	/**
	 * True because getItemId derives from canonical ids rather than positions, which lets the list
	 * keep views and state attached to items across data changes.
	 */
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Taps from onClick and from the image and flag listeners all end here; with no listener set
	 * they are dropped.
	 */
	public void dispatchInteraction(BasePostViewHolder holder, InteractionType type, long id) {
		if (interactionListener != null) {
			interactionListener.onPostInteraction(holder, type, id);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Must cover the view types 0 through 13 that getItemViewType returns, since ListView
	 * recycling needs every type to be below this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 14;
	}

	/**
	 * Returns the live list rather than a copy, so callers see promos bound later.
	 */
	public ArrayList<Promo> getPromos() {
		return visiblePromos;
	}
}
