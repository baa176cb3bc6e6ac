/*
 * Custom action bar that switches between fixed layouts, called modes, for list, chat, compose,
 * settings and similar screens, fading its child views in and out. setupCustomActionBar is the
 * main entry point. It records the mode and space id, reads the space's colors from the cache, and
 * then the mode's branch picks which views show and which back icon is used. Clicks go to a
 * controller that setController must supply before any click, flash message or post completes, and
 * the embedded PostComposer performs posting. A Handler message hides each flash message two
 * seconds after it appears.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.Stream;

public class TitleBarView extends RelativeLayout implements View.OnClickListener, PostComposer.PhotoListener, View.OnFocusChangeListener {
	private Context context;
	private FontTextView titleText;
	private View dumbBackgroundView;

    private TextView firstTab;
    private TextView secondTab;

	private FrameLayout backButton;
	private ImageView topRightIcon;
	private TextView postButton;
    private ImageView chatAvatar;
    private ImageView shareIcon;

	private TitleBarController controller;

	private PostComposer composeController;

	private View tabHost;

    private View imagePreviewContainer;
	private ProgressBar postProgress;

	/**
	 * Built with a reference to this view, so text changes can move the bar into Compose mode.
	 */
	private TextWatcherAdapter textWatcher = new ComposeTextWatcher(this);

	/**
	 * Holds the last non-null spaceId passed to setupCustomActionBar. Compose mode takes its title
	 * from this field rather than from the argument.
	 */
	private String spaceId;
	private String guidelineId;

	private TextView flashMessage;
	private ImageView startChatIcon;


	public enum ActionBarMode {
	    TitleOnly, TabsOnly, Messages, LightBox, MessagesInbox, Settings, Activity, Compose, PostingGuidelines
	}

	public enum BackIconType {
        Close, Back, Menu, ColoredClose
    }

	/**
	 * spaceColor is the parsed hex color of the current space. darkenedSpaceColor is that hex
	 * string passed through ChatUtils.adjustColorLightness with 15, and tints inactive tabs and
	 * the menu icon.
	 */
	private int spaceColor, darkenedSpaceColor;

	private int whiteColor;

    private int brandRedColor;

    /**
     * Last icon type applied, so resetBackIcon can reapply it.
     */
    private BackIconType backIconType;
	private int closeColor;

	/**
	 * Null until setupCustomActionBar first runs; ComposeTextWatcher reads it directly.
	 */
	ActionBarMode actionBarMode; // set by this class

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initView(context);
	}

	public TitleBarView(Context context) {
	    super(context);
	    initView(context);
	}

	/**
	 * Every constructor runs this, so all child view references exist before any other method uses
	 * them.
	 */
	private void initView(Context context) {
		this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);

        View root = mInflater.inflate(R.layout.phoenix_title_bar, this, true);
        Resources res = context.getResources();
        @SuppressWarnings("unused")
		int emptyHeartColor = res.getColor(R.color.empty_heart);

        firstTab = (TextView) root.findViewById(R.id.tab_first);
        firstTab.setOnClickListener(this);
        secondTab = (TextView) root.findViewById(R.id.tab_second);
        secondTab.setOnClickListener(this);
        titleText = (FontTextView) root.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        dumbBackgroundView = root.findViewById(R.id.dumb_background_view);
        tabHost = root.findViewById(R.id.tab_host);
        dumbBackgroundView.setOnClickListener(this);
        backButton = (FrameLayout) root.findViewById(R.id.back);
        topRightIcon = (ImageView) root.findViewById(R.id.top_right_icon);
        postButton = (TextView) root.findViewById(R.id.post_button);
        postButton.setOnClickListener(this);
        chatAvatar = (ImageView) root.findViewById(R.id.chat_avatar);
        chatAvatar.setOnClickListener(this);
        shareIcon = (ImageView) root.findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(this);
        startChatIcon = (ImageView) root.findViewById(R.id.start_chat_icon);
        startChatIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        topRightIcon.setOnClickListener(this);
        flashMessage = (TextView) root.findViewById(R.id.flash_message);

        // The composer is created without a stream id; setController supplies it later.
        composeController = new PostComposer(this.context, null, null, this);
        imagePreviewContainer = root.findViewById(R.id.image_preview_container);
        postProgress = (ProgressBar) root.findViewById(R.id.post_warning_progress);

        whiteColor = res.getColor(R.color.white);
        brandRedColor = res.getColor(R.color.brand_red);
        closeColor = res.getColor(R.color.secret_6);
	}

	/**
	 * The controller is called without null checks in onClick, showFlashMessage and
	 * onPostFinished, so this must run first. It also passes the controller's current space id to
	 * the composer.
	 */
	public void setController(TitleBarController controller) {
		this.controller = controller;
        composeController.setStreamId(this.controller.getCurrentSpaceId());
	}

	@Override
	public void onClick(View view) {
		// Both the title and the background scroll to top, and both the top-right icon and the
		// chat avatar go to onTopRightClicked.
		switch (view.getId()) {
            case R.id.tab_first:
                controller.onTabSelected(TabSelection.Tab.FIRST);
                break;
            case R.id.tab_second:
                controller.onTabSelected(TabSelection.Tab.SECOND);
                break;
            case R.id.dumb_background_view:
                controller.scrollToTop();
                break;
            case R.id.title_text:
                controller.scrollToTop();
                break;
            case R.id.image_preview:
                composeController.showPhotoOptions();
                break;
            case R.id.back:
                controller.titleBarBackPressed();
                break;
            case R.id.top_right_icon:
                controller.onTopRightClicked();
                break;
            case R.id.post_button:
                // The post button is swapped for a spinner before submitting, so a GONE button
                // can't be tapped again mid-post. Each setupCustomActionBar call hides the spinner
                // again.
                postProgress.setVisibility(View.VISIBLE);
                postButton.setVisibility(View.GONE);
                composeController.submit();
                break;
            case R.id.share_icon:
                controller.onDismissClicked();
                break;
            case R.id.chat_avatar:
                controller.onTopRightClicked();
                break;
            case R.id.start_chat_icon:
                controller.onStartChatClicked();
                break;
        }
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Tabs show only when the cache returns exactly two sub-streams; null, one or three all hide
	 * both. With two, the labels are the sub-stream names in order, and ActiveTabHelper picks the
	 * selected tab.
	 */
	private void updateSubStreamTabs(String streamId) {
        List<Stream> subStreams = SecretCache.getSubStreams(streamId);
        if (subStreams == null || subStreams.size() != 2) {
            firstTab.setVisibility(View.GONE);
            secondTab.setVisibility(View.GONE);
        } else { // stream has 2 sub streams
            firstTab.setVisibility(View.VISIBLE);
            secondTab.setVisibility(View.VISIBLE);
            firstTab.setText(subStreams.get(0).Name);
            secondTab.setText(subStreams.get(1).Name);
            updateTabColors(ActiveTabHelper.getDefaultTab(context, streamId));
            // Uses the space colors already loaded by setupCustomActionBar.
            setHeaderColors(spaceColor, darkenedSpaceColor);
            Space rave = SecretCache.getSpaceFromId(streamId);
            boolean hidePostButton = rave != null && TextUtils.isEmpty(rave.placeHolder);
        }
    }

    /**
     * tabSelected 0 means the first tab, and any other value selects the second. The selected tab
     * gets the space color as background with white text. The other tab gets the darkened color as
     * background, with the space color as text.
     */
    protected void updateTabColors(int tabSelected) {
        TextView tabSelectedView = tabSelected == 0 ? firstTab : secondTab;
        TextView tabOtherView = tabSelected == 0 ? secondTab : firstTab;
        tabSelectedView.getBackground().setColorFilter(spaceColor, PorterDuff.Mode.SRC_ATOP);
        tabOtherView.getBackground().setColorFilter(darkenedSpaceColor, PorterDuff.Mode.SRC_ATOP);
        tabSelectedView.setTextColor(0xFFFFFFFF);
        tabOtherView.setTextColor(spaceColor);
    }

	/**
	 * If the space is missing, the title is cleared and the colors are left alone. An empty name
	 * keeps whatever title was already shown. A found space sets both the header background and
	 * the tab tint to the plain space color.
	 */
	private void updateSpaceTitle(String spaceId) {
		Space rave = SecretCache.getSpaceFromId(spaceId);
        if (rave == null) {
            titleText.setText("");
            return;
        }
        String raveName = rave.spaceName;
        if (!TextUtils.isEmpty(raveName)) {
        	titleText.setText(raveName);
    		titleText.setTag(true);
        }
        boolean hidePostButton = TextUtils.isEmpty(rave.placeHolder);
		// Color.parseColor throws IllegalArgumentException for a malformed color string.
		spaceColor = Color.parseColor(rave.getHexColor());
		setHeaderColors(spaceColor, spaceColor);
	}

	public void setBackListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setActionBarTopListener(OnClickListener listener) {
		dumbBackgroundView.setOnClickListener(listener);
	}

    public void setTitle(String textString) {
        titleText.setText(textString);
    }

    /**
     * The tab host's background is tinted through a color filter rather than replaced, so its
     * shape is kept.
     */
    public void setHeaderColors(int backgroundColor, int tintColor) {
        dumbBackgroundView.setBackgroundColor(backgroundColor);
        tabHost.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void resetBackIcon() {
        setBackIcon(backIconType);
    }

    /**
     * Each call restarts the timer. Any pending hide (message 1) is removed before a new one is
     * queued, so the message stays up for 2000 ms after the latest call.
     */
    public void showFlashMessage(String flashMessage) {
        this.flashMessage.setText(flashMessage);
        this.flashMessage.setBackgroundColor(spaceColor);
        controller.resetScrollAway();
        this.flashMessage.setVisibility(View.VISIBLE);
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        handler.sendMessageDelayed(Message.obtain(handler, 1), 2000);
    }

    public void hideFlashMessage() {
        this.flashMessage.setVisibility(View.GONE);
    }

	/**
	 * Close and Back swap the image. ColoredClose only tints the image already shown with
	 * closeColor, after mutate so other users of the same drawable keep their color. Menu uses the
	 * short list icon plus the dot when the feature flag is on, and otherwise the plain list icon.
	 * Both are tinted with darkenedSpaceColor.
	 */
	public void setBackIcon(BackIconType backType) {
	    this.backIconType = backType;
	    ImageView icon = (ImageView) findViewById(R.id.back_icon);
	    ImageView dot = (ImageView) findViewById(R.id.list_icon_dot);
	    switch (backType) {
	        case Close:
	            icon.setVisibility(View.VISIBLE);
	            icon.setImageResource(R.drawable.icon_close);
	            dot.setVisibility(View.GONE);
	            break;
	        case Back:
	            icon.setVisibility(View.VISIBLE);
	            icon.setImageResource(R.drawable.icon_back);
	            dot.setVisibility(View.GONE);
	            break;
	        case ColoredClose:
	            Drawable closeIcon = icon.getDrawable();
	            closeIcon.mutate().setColorFilter(closeColor, PorterDuff.Mode.SRC_ATOP);
	            break;
	        case Menu:
	            if (FeatureFlags.isShortIconEnabled()) {
	                icon.setVisibility(View.VISIBLE);
	                icon.setImageResource(R.drawable.icon_list_short);
                    Drawable shortMenuIcon = icon.getDrawable();
	                shortMenuIcon.mutate().setColorFilter(darkenedSpaceColor, PorterDuff.Mode.SRC_ATOP);
	                dot.setVisibility(View.VISIBLE);
	            } else {
                    icon.setVisibility(View.VISIBLE);
	                icon.setImageResource(R.drawable.icon_list);
                    Drawable menuIcon = icon.getDrawable();
                    menuIcon.mutate().setColorFilter(darkenedSpaceColor, PorterDuff.Mode.SRC_ATOP);
                    dot.setVisibility(View.GONE);
	            }
	            break;
	        default:
	            break;
	    }
	}

	/**
	 * Shows the compose icon only for a space with a non-empty placeholder. setLevel(10000) puts
	 * the RotateDrawable at its maximum level, which is its end angle. The cast throws
	 * ClassCastException if the drawable is not a RotateDrawable.
	 */
	private void updatePostIcon(Space rave) {
		if (rave != null && !TextUtils.isEmpty(rave.placeHolder)) {
			topRightIcon.setVisibility(View.VISIBLE);
			topRightIcon.setImageResource(R.drawable.icon_compose);
			RotateDrawable icon = (RotateDrawable) topRightIcon.getDrawable();
			icon.setLevel(10000);
		} else {
			topRightIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Rotates the icon 45 degrees around its center over 200 ms when composing starts, and back to
	 * 0 when it ends. fillAfter keeps the final angle. With no drawable, as after setNoTopRight,
	 * nothing is animated.
	 */
	public void setComposing(boolean composing) {
		RotateDrawable icon = (RotateDrawable) topRightIcon.getDrawable();
        if (icon == null) {
            return;
        }
		if (composing) {
		    RotateAnimation rotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    rotate.setDuration(200);
		    rotate.setFillAfter(true);
	    	topRightIcon.startAnimation(rotate);

		} else {
			RotateAnimation rotate = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    rotate.setDuration(200);
		    rotate.setFillAfter(true);
		    topRightIcon.startAnimation(rotate);
		}
	}

	/**
	 * A null spaceId keeps the stored one, but the cache lookup and most branches use the
	 * argument; only Compose uses the stored field. Colors and the guideline id change only when
	 * the space is found, so otherwise the previous space's colors remain.
	 */
	public void setupCustomActionBar(ActionBarMode actionBarMode,
            String spaceId,
            String title,
            String conversationKey) {

		if (spaceId != null) {
            this.spaceId = spaceId;
        }
		this.actionBarMode = actionBarMode;
		// Clears any spinner left from a post before every mode change.
		postProgress.setVisibility(View.GONE);
        Space rave = SecretCache.getSpaceFromId(spaceId);
		if (rave != null) {
            spaceColor = Color.parseColor(rave.getHexColor());
			darkenedSpaceColor = ChatUtils.adjustColorLightness(rave.getHexColor(), 15);
            guidelineId = rave.guidelineId;
		}

		// Views a branch does not mention keep their state from the previous mode.
		switch (actionBarMode) {
		case TabsOnly:
			// fadeOut also fades INVISIBLE views and leaves them GONE. fadeOutIfVisible leaves
			// INVISIBLE and GONE views untouched.
			fadeOut(titleText);
			fadeOutIfVisible(chatAvatar);
			fadeOutIfVisible(postButton);
			fadeOutIfVisible(shareIcon);
			fadeOutIfVisible(startChatIcon);
			fadeIn(tabHost);
			updateSubStreamTabs(spaceId);

			setBackIcon(BackIconType.Menu);
			// Made visible first because updatePostIcon may hide it again when the space has no
			// placeholder.
			topRightIcon.setVisibility(View.VISIBLE);
			updatePostIcon(rave);

			break;
		// Settings switches views instantly rather than fading, and shows the given title.
		case Settings:
            titleText.setVisibility(View.VISIBLE);
	        titleText.setText(title);
			tabHost.setVisibility(View.GONE);
			topRightIcon.setVisibility(View.GONE);
			chatAvatar.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			setBackIcon(BackIconType.Back);
			postButton.setVisibility(View.GONE);
			fadeOutIfVisible(shareIcon);
			fadeOutIfVisible(startChatIcon);
			break;
		case TitleOnly:
			fadeIn(titleText);
			updateSpaceTitle(spaceId);
            updatePostIcon(rave);
			fadeOut(tabHost);
			fadeOutIfVisible(shareIcon);
			fadeOutIfVisible(startChatIcon);
			fadeOutIfVisible(chatAvatar);
			setBackIcon(BackIconType.Menu);
			fadeOutIfVisible(postButton);
			break;
		case Messages:
			fadeIn(titleText);
			// A missing chat leaves an empty title and the default brand red header.
			SecretApi.ClientChat chat = SecretCache.getChatForConversation(conversationKey);
			if (chat != null) {
				titleText.setText(chat.Title);
			} else {
				titleText.setText("");
			}

			fadeOutIfVisible(topRightIcon);
			fadeOutIfVisible(tabHost);
			fadeOutIfVisible(shareIcon);
			fadeOutIfVisible(startChatIcon);
			setBackIcon(BackIconType.Close);
			ChatUtils.loadChatAvatar(context, chat,
                    chatAvatar, 212, false);
            // The header is brand red when there is no chat or the other party is OP. Otherwise it
            // is the other party's color, converted by ChatUtils.toHexColor and then parsed.
            Resources res = context.getResources();
            int background = res.getColor(R.color.brand_red);
            if(chat != null) {
                if(chat.OtherIsOP) {
                    background = brandRedColor;
                }
                else {
                    background = Color.parseColor(ChatUtils.toHexColor(chat.OtherColorHex));
                }
            }
            fadeIn(chatAvatar);
			dumbBackgroundView.setBackgroundColor(background);
			fadeOutIfVisible(postButton);
			break;
		case LightBox:
			fadeOutIfVisible(titleText);
			fadeOutIfVisible(chatAvatar);
			fadeIn(shareIcon);
			fadeIn(startChatIcon);
            // LightBox replaces the top-right icon with the ellipsis image.
            topRightIcon.setImageResource(R.drawable.ic_ellipse);
			fadeIn(topRightIcon);
			fadeOut(tabHost);
			setBackIcon(BackIconType.Close);
			fadeIn(backButton);
			fadeOutIfVisible(postButton);
			setHeaderColors(spaceColor, darkenedSpaceColor);
			break;
            case MessagesInbox:
                // The inbox header always ends up brand red, overriding the space color that
                // updateSpaceTitle just set; the tab tint stays the space color.
                updateSpaceTitle(spaceId);
                fadeIn(titleText);
                fadeOutIfVisible(tabHost);
                fadeOutIfVisible(topRightIcon);
                fadeOutIfVisible(chatAvatar);
                setBackIcon(BackIconType.Menu);
                fadeOutIfVisible(shareIcon);
                fadeOutIfVisible(startChatIcon);
                fadeOutIfVisible(postButton);
                dumbBackgroundView.setBackgroundColor(brandRedColor);
                break;
        case Activity:
            fadeIn(tabHost);
            updateSubStreamTabs(spaceId);
            fadeOut(titleText);
            fadeOutIfVisible(topRightIcon);
            fadeOutIfVisible(chatAvatar);
            setBackIcon(BackIconType.Menu);
            fadeOutIfVisible(shareIcon);
            fadeOutIfVisible(startChatIcon);
            fadeOutIfVisible(postButton);
            break;
		case Compose:
			setBackIcon(BackIconType.Close);
			fadeIn(titleText);
			// Uses the stored id because ComposeTextWatcher enters this mode with a null spaceId.
			updateSpaceTitle(this.spaceId);
			fadeIn(postButton);
			fadeOut(topRightIcon);
			fadeOutIfVisible(chatAvatar);
			fadeOutIfVisible(shareIcon);
			fadeOutIfVisible(startChatIcon);
			fadeOut(tabHost);
			break;
        case PostingGuidelines:
            setBackIcon(BackIconType.ColoredClose);
            dumbBackgroundView.setBackgroundColor(whiteColor);
            // INVISIBLE hides the title while keeping its layout space.
            titleText.setVisibility(View.INVISIBLE);
            break;
		}

	}

    /**
     * Only VISIBLE views are animated.
     */
    private void fadeOutIfVisible(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            fadeOut(view);
        }
    }

	public ActionBarMode getActionBarMode() {
        return actionBarMode;
    }

    public void setBackIconToBack() {
		setBackIcon(BackIconType.Back);
	}

	public void setBackIconToClose() {
		setBackIcon(BackIconType.Close);
	}

	/**
	 * With no drawable, setComposing returns early instead of animating.
	 */
	public void setNoTopRight() {
		topRightIcon.setImageDrawable(null);
	}

	public void onBackClicked() {
	}

	/**
	 * As a field initializer, this runs during construction, before initView. The no-argument
	 * Handler binds to the constructing thread's Looper.
	 */
	private TitleBarHandler handler = new TitleBarHandler();

    /**
     * logComposeCancel(false) records nothing, so finishing a post just returns the controller to
     * the first tab.
     */
    @Override
    public void onPostFinished() {
        logComposeCancel(false);
        controller.onTabSelected(TabSelection.Tab.FIRST);
    }

    /**
     * The cancel event is tracked only when the compose field was empty.
     */
    public void logComposeCancel(boolean wasEmpty) {
        if (wasEmpty) {
            AnalyticsTracker.getInstance(context).trackEvent("Compose Cancel");
       }
    }

    @Override
    public void onPhotoSelected(Bitmap photo) {

    }

    @Override
    public void onPhotoRemoved() {

    }


    class TitleBarHandler extends Handler {
        private TitleBarHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the flash-message hide queued by showFlashMessage; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    hideFlashMessage();
                default:
                    break;
            }
        }
    }

    /**
     * Reloads the avatar for the given conversation with the same arguments the Messages mode
     * uses, apart from the isSmall flag.
     */
    public void updateChatAvatar(String channelId, boolean isSmall) {
        SecretApi.ClientChat chat = SecretCache.getChatForConversation(channelId);
        ChatUtils.loadChatAvatar(context, chat,
                chatAvatar, 212, isSmall);
    }

    /**
     * Fades alpha to 0 over 100 ms. The listener then sets the view to GONE and resets alpha to 1,
     * ready for a later fade-in. Views already GONE are skipped.
     */
    private void fadeOut(final View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        view.animate().alpha(0).setDuration(100).setListener(new FadeOutAnimatorListener(this, view));
    }

    /**
     * A hidden view starts from alpha 0. Clearing the listener matters because the animator keeps the last one
     * set, and a leftover fade-out listener would set the view GONE when this fade-in ends.
     */
    private void fadeIn(final View view) {
        view.animate().setListener(null);
        // A view that is already visible only animates back to full alpha, which reverses a
        // fade-out still in progress.
        if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(1).setDuration(100);
            return;
        }
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(100).setListener(null);
    }

}
