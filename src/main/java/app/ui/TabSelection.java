/*
 * Hosts one space's feed, wired together in init: a pager of sub-stream tabs, a title bar, a
 * details panel for a single post and a messaging view. Tapping a feed item calls openItem, which
 * shows the post in the details controller and drives a Rebound spring from 0 to 1.
 * SwipeSpringListener slides the details view and fades the pager as the spring moves, and
 * hideTabs sends the spring back to 0. Title-bar events arrive through the TitleBarController
 * methods and menu picks through onItemAction; several of them read the open post id from details
 * and the space's sub-streams from SecretCache, indexed by the pager's current tab. The space
 * named "activity" skips the spring and gets its own title-bar mode.
 */
package app.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.List;

import ly.secret.android.R;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.Stream;
import ly.secret.android.model.StreamItem;

public class TabSelection extends RelativeLayout implements View.OnTouchListener, View.OnClickListener,
        ViewPager.OnPageChangeListener, TitleBarController, ViewActionListener
{
    private TitleBarView titleBar;
    private MessagingView messaging;
    private ImageTimerController expandView;
    private View expandingItemView;
    /**
     * Package-private, like streamManager, details, spaceId and context, because
     * DeletePostConfirmListener and DismissDialogCallback read these fields directly.
     */
    StreamPagerView tabsPager;
    AppController streamManager;
    StreamItemController details;
    String spaceId;
    private boolean initialized;
    private boolean fromActivity;
    private OptionsDialog actionMenu;
    private String messageAuthorLabel;
    private String unsubscribeLabel;
    private String subscribeLabel;
    private String reportLabel;
    private String shareLabel;
    private String deleteLabel;
    private FeedActionListener actions;
    /**
     * Filled from ChatUtils.getActionBarHeight in init. It is the Y where the details view rests
     * when the spring reaches 1.
     */
    private int screenHeight;
    /**
     * Spring value 0 means the feed is showing and 1 means the details view is at its open
     * position. Only openItem and hideTabs set the end value.
     */
    private Spring spring = SpringSystem.create().createSpring();
    /**
     * Holds 0 until the first sub-stream fetch, so the first refreshSubStreams call always passes
     * its 60-second check.
     */
    private long lastRefreshTime;

    Context context;

    private SwipeSpringListener springListener = new SwipeSpringListener();

    /**
     * Only the four-argument constructor calls init. The view constructors leave every view and
     * controller field null, so methods that use them cannot run on such an instance.
     */
    public TabSelection(Context context)
    {
        super(context);
    }

    public TabSelection(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TabSelection(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TabSelection(Context context, String spaceId, FeedActionListener actions, boolean fromActivity)
    {
        super(context);
        // actions is stored before init runs because init passes it to the StreamItemController.
        this.actions = actions;
        init(context, spaceId, fromActivity);
    }

    public void refreshTabs()
    {
        tabsPager.loadStream(spaceId);
    }

    /**
     * Builds the views and controllers in dependency order. The title bar and the expand view
     * exist before the pager and the messaging view receive them, and messaging exists before
     * StreamItemController takes it. setupActionBar comes last because it reads details and the
     * spring.
     */
    private void init(Context context, String spaceId, boolean fromActivity)
    {
        this.context = context;
        this.spaceId = spaceId;
        this.fromActivity = fromActivity;
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.phoenix_stream_view, this, true);
        tabsPager = (StreamPagerView) rootView.findViewById(R.id.tabs_pager);
        titleBar = (TitleBarView) rootView.findViewById(R.id.title_bar);
        titleBar.setController(this);
        int screenWidth = DisplayUtils.getScreenWidth(this.context);
        initialized = true;

        final View expandableView = rootView.findViewById(R.id.expandable_imageview);
        // Sized to the full screen so the enlarged image preview can cover everything.
        expandableView.getLayoutParams().width = screenWidth;
        expandableView.getLayoutParams().height = DisplayUtils.getScreenHeight(this.context);

        expandView = new ImageTimerController(expandableView);
        tabsPager.init(this.context, this.spaceId, expandView, this);
        streamManager = AppController.getInstance(this.context);
        View detailsView = rootView.findViewById(R.id.details_view);
        messaging= (MessagingView) rootView.findViewById(R.id.messaging_view);
        messaging.setActionBar(titleBar);
        messaging.setExpandAndShrinkView(expandView);

        details = new StreamItemController(detailsView, this.context, messaging, expandView, actions, this);

        // Both nearby sub-streams are fetched up front. Once the space's sub-streams are cached the
        // timestamp is set, and a refreshSubStreams call in the next minute then does nothing;
        // before that, the replies find no space to go to, so the next call fetches again.
        if (this.spaceId.equals("nearby"))
        {
            streamManager.fetchStream("nearby:new");
            streamManager.fetchStream("nearby:popular");
            if (SecretCache.getSubStreams(this.spaceId) != null)
                lastRefreshTime = System.currentTimeMillis();
        }

        screenHeight = ChatUtils.getActionBarHeight(this.context);
        spring.addListener(springListener);
        // Overshoot clamping ends the motion once the value passes its target, so the details view
        // stops at its end Y instead of bouncing past it.
        spring.setOvershootClampingEnabled(true);
        messageAuthorLabel = this.context.getResources().getString(R.string.message_author);
        unsubscribeLabel = this.context.getResources().getString(R.string.unsubscribe);
        subscribeLabel = this.context.getResources().getString(R.string.subscribe);
        reportLabel = this.context.getResources().getString(R.string.report);
        shareLabel = this.context.getResources().getString(R.string.share);
        deleteLabel = this.context.getResources().getString(R.string.delete);
        // Initial menu entries. onTopRightClicked replaces them with options for the current post
        // before each show.
        String[] items = new String[]{messageAuthorLabel, unsubscribeLabel, shareLabel, reportLabel};
        actionMenu = new OptionsDialog(context, this, items);
        setupActionBar();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
        }
    }

    public String getSpaceId()
    {
        return spaceId;
    }

    @Override
    public String getCurrentSpaceId()
    {
        return spaceId;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the tab colours in step when the user swipes between tabs.
        titleBar.updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * Fetches each sub-stream at most once per 60,000 ms. An empty cache fetches nothing and sets
     * no timestamp, so the call after the space's sub-streams arrive fetches them.
     */
    public void refreshSubStreams()
    {
        if (System.currentTimeMillis() - lastRefreshTime > 1000 * 60)
        {
            List<Stream> subStreams = SecretCache.getSubStreams(spaceId);

            if (subStreams == null || subStreams.isEmpty())
            {
                return;
            }
            lastRefreshTime = System.currentTimeMillis();
            for (Stream stream : subStreams)
            {
                streamManager.fetchStream(stream.Id);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (v.getId())
        {
            case R.id.image_preview:

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        String imageUrl;

                        StreamItemViewHolder holder = (StreamItemViewHolder) v.getTag();
                        // The preview view carries its StreamItemViewHolder as a tag, and the
                        // holder's message text is used as the image URL.
                        imageUrl = String.valueOf(holder.messageView.getText());

                        expandView.showImage((ImageView) v, imageUrl);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        expandView.hide();

                    default:

                        break;
                }

                // Returning true consumes ACTION_DOWN, which is what lets this view also receive
                // the later UP or CANCEL that hides the preview.
                return true;

            default:
                return false;
        }
    }

    public void likePostResult(int requestCode, int resultCode, Intent intent)
    {
        messaging.onActivityResult(requestCode, resultCode, intent);
    }

    public void forwardTabsResult(int requestCode, int resultCode, Intent intent)
    {
        tabsPager.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * In the activity space, details open in place with no spring and this returns early.
     * Elsewhere the spring starts at startY. With a tapped view, startY is its window Y minus the
     * gap between window Y and its top, which reduces to view.getTop(): a window Y of 500 and a
     * top of 320 give 500 - 180 = 320. With no view, startY is the screen height, so details slide
     * in from the bottom.
     */
    public void openItem(StreamItem item, View view, String position)
    {
        if (spaceId.equals("activity"))
        {
            details.resetLoadedComments();
            details.showItem(item, position, spaceId);
            tabsPager.resetComposerY();
            titleBar.setupCustomActionBar(TitleBarView.ActionBarMode.LightBox, spaceId, resolveLabel(item.deliveredLabel), null);
            return;
        }
        if (view != null)
        {
            expandingItemView = view;

            int[] originLocation = new int[2];
            view.getLocationInWindow(originLocation);
            // Set only when a view is given, so with a null view the listener keeps the item from
            // the previous open.
            springListener.item = item;
            springListener.startY = originLocation[1] - (originLocation[1] - view.getTop());
        }
        else
        {
            springListener.startY = DisplayUtils.getScreenHeight(context);
        }
        details.showItem(item, position, spaceId);
        tabsPager.resetComposerY();
        // Animating toward 1 moves the details view from startY to screenHeight; see
        // SwipeSpringListener.onSpringUpdate.
        spring.setEndValue(1);
        titleBar.setupCustomActionBar(TitleBarView.ActionBarMode.LightBox, spaceId, resolveLabel(item.deliveredLabel), null);
    }

    public StreamItemController getDetails()
    {
        return details;
    }

    /**
     * Falls back from the delivered label to the cached space's name, then to "" when neither is
     * set or the space is not cached.
     */
    private String resolveLabel(String deliveredLabel)
    {
        if (TextUtils.isEmpty(deliveredLabel))
        {
            Space space = SecretCache.getSpaceFromId(spaceId);
            if (space!= null && !TextUtils.isEmpty(space.spaceName))
            {
                return space.spaceName;
            }
            return "";
        }
        return deliveredLabel;
    }


    /**
     * The activity space hides details at once. Other spaces animate the spring back to 0, and
     * onSpringAtRest hides details and restores the pager when it settles.
     */
    public void hideTabs()
    {
        if (spaceId.equals("activity"))
        {
            details.hide();
            setupActionBar();
            return;
        }

        spring.setEndValue(0.0);
        setupActionBar();
    }

    @Override
    public void scrollToTop()
    {
        if (details.isDetailsOpen())
        {
            details.scrollToTop();
        }
        else
            tabsPager.smoothScrollToTop();
    }

    /**
     * Leaves the title bar alone while details are showing and the spring is still. Otherwise the
     * activity space gets its own mode. Spaces with 0 or 1 cached sub-streams get a plain title, 2
     * get tabs, and any other count leaves the mode as it was.
     */
    public void setupActionBar()
    {
        if (details.isAnyVisible() && spring.isAtRest())
        {
           return;
        }


        int subStreamsSize = SecretCache.getSubstreamsSize(spaceId);

        if ("activity".equals(spaceId))
        {
            titleBar.setupCustomActionBar(TitleBarView.ActionBarMode.Activity, spaceId, null, null);
        }
        else
            switch (subStreamsSize)
            {
                case 0:
                case 1:
                    titleBar.setupCustomActionBar(TitleBarView.ActionBarMode.TitleOnly, spaceId, null, null);
                    break;
                case 2:
                    titleBar.setupCustomActionBar(TitleBarView.ActionBarMode.TabsOnly, spaceId, null, null);
                    break;
                default:
            }
    }

    /**
     * With details open, this shows the chat menu if messaging is visible. Otherwise it rebuilds
     * the post menu: share always, delete only for the owner, subscribe or unsubscribe by current
     * state, and report only for others. For example, an owned, subscribed post gives share,
     * delete, unsubscribe. With details closed, it toggles the composer, but only if the space has
     * a placeholder.
     */
    @Override
    public void onTopRightClicked()
    {
        if (details.isDetailsOpen())
        {

            if (messaging.getVisibility() == View.VISIBLE)
            {
                messaging.showChatMenu();
            }
            else
            {
                StreamItem streamItem = SecretCache.getSecretFromId(details.getStreamId());
                // A post that is not in the cache opens no menu.
                if (streamItem == null)
                {
                    return;
                }
                List<String> items = new ArrayList<String>();
                items.add(shareLabel);

                if (streamItem.owner)
                {
                    items.add(deleteLabel);
                }

                if (streamItem.subscribed)
                {
                    items.add(unsubscribeLabel);
                }
                else
                {
                    items.add(subscribeLabel);
                }
                if (!streamItem.owner)
                {
                    items.add(reportLabel);
                }
                actionMenu.setOptions(items.toArray(new String[items.size()]));
                actionMenu.show();
            }
        }
        else
        {
            Space spaceFromId = SecretCache.getSpaceFromId(spaceId);
            if (TextUtils.isEmpty(spaceFromId.placeHolder))
            {
                return;
            }
            Logger.logVerbose("s", "HERE HERE HERE");
            tabsPager.toggleComposing();
        }
    }

    @Override
    public void resetScrollAway()
    {
        tabsPager.resetComposerY();
    }

    @Override
    public void onDismissClicked()
    {
        // Asks for confirmation until pref_dismiss_shown is stored by DismissDialogCallback; after
        // that, dismissals happen at once.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dismiss_shown", false))
        {
            dismissItem();
        }
        else
        {
            showDismissDialog();
        }

    }

    /**
     * Hides the open post from the sub-stream of the current tab, first on the server through the
     * app controller and then in the local cache, then refreshes the pager and closes details.
     * Needs the space's sub-streams cached with an entry at the pager's current index.
     */
    final void dismissItem()
    {
        streamManager.hideSecretFromStream(SecretCache.getSubStreams(spaceId).get(tabsPager.getCurrentIndex()).Id, details.getStreamId());
        SecretCache.dismissItem(SecretCache.getSubStreams(spaceId).get(tabsPager.getCurrentIndex()).Id,
                details.getStreamId());
        tabsPager.notifyDataChanged();
        details.onDismiss();
    }

    @Override
    public void onStartChatClicked()
    {
        details.onSelected(null);
    }

    @Override
    public void onTabSelected(Tab position)
    {
        switch (position)
        {
            case FIRST:

                if (tabsPager.getCurrentIndex() == 0)
                {
                    tabsPager.smoothScrollToTop();
                    break;
                }

                tabsPager.setCurrentItem(0, false);
                if (SecretCache.getSubStreams(spaceId) != null && SecretCache.getSubStreams(spaceId).get(0) != null)
                    AnalyticsTracker.getInstance(context).trackStringProperty("View Stream", "StreamId", SecretCache.getSubStreams(spaceId).get(0).Id);
                titleBar.updateTabColors(0);

                ActiveTabHelper.saveDefaultTab(context, spaceId, 0);
                break;
            case SECOND:

                if (tabsPager.getCurrentIndex() == 1)
                {
                    tabsPager.smoothScrollToTop();
                    break;
                }
                tabsPager.setCurrentItem(1, false);
                if (SecretCache.getSubStreams(spaceId) != null && SecretCache.getSubStreams(spaceId).get(1) != null)
                    AnalyticsTracker.getInstance(context).trackStringProperty("View Stream", "StreamId", SecretCache.getSubStreams(spaceId).get(1).Id);
                titleBar.updateTabColors(1);
                ActiveTabHelper.saveDefaultTab(context, spaceId, 1);
                break;

            default:
        }
    }

    public void setCurrentItem(int tabIndex)
    {
        tabsPager.setCurrentItem(tabIndex, false);
    }

    /**
     * Acts only in the activity space while its current tab is the activity:updates sub-stream:
     * enabling marks notifications read and disabling clears the counters. The back icon is reset
     * in every case.
     */
    public void setUpdatesEnabled(boolean enabled)
    {
        if ("activity".equals(spaceId))
        {
            if (SecretCache.getSubStreams(spaceId)!= null && "activity:updates".equals(SecretCache.getSubStreams(spaceId).get(tabsPager.getCurrentIndex()).Id))
            {
                if (enabled)
                {
                    streamManager.markNotificationsRead(context);
                }
                else
                {
                    streamManager.clearNotificationCounters(context);
                }
            }
        }
        updateActionBar();
    }

    public void updateActionBar()
    {
        titleBar.resetBackIcon();
    }

    @Override
    public void titleBarBackPressed()
    {
        if (titleBar == null || titleBar.getActionBarMode() == null)
        {
            return;
        }
        if (titleBar.getActionBarMode().equals(TitleBarView.ActionBarMode.Compose))
        {
            titleBar.logComposeCancel(true);
            setupActionBar();
            return;
        }
        if (details.isDetailsOpen())
        {
            if (details.closeChatIfOpen())
            {
                return;
            }
            else
            {
                details.onDismiss();
            }

        }
        else
        {
            titleBar.logComposeCancel(false);
            actions.showMenu(spaceId);
        }
    }

    public void reloadCurrentTab()
    {
        tabsPager.notifyFirstChanged();
    }

    /**
     * Refreshes the pager data, drops loaded comments, then moves to the tab ActiveTabHelper saved
     * for this space.
     */
    public void resetTabs()
    {
        tabsPager.notifyDataChanged();
        details.resetLoadedComments();
        tabsPager.setCurrentItem(ActiveTabHelper.getDefaultTab(context, spaceId), false);
        setupActionBar();
    }

    public void finishDetails()
    {
        details.notifyAdapterChanged();
    }

    public void setDetailsSecret(String deliveredLabel)
    {
        if (details != null)
        {
            details.showChat(deliveredLabel);
        }
    }

    public void updatePost(StreamItem item)
    {
        if (details != null)
        {
            details.onItemUpdated(item);
        }
    }

    /**
     * When refreshList is false, only the details panel updates and the pager list stays as drawn.
     */
    public void setSubscribed(StreamItem item, boolean refreshList)
    {
        details.refreshItem(item, refreshList);
        if (refreshList)
        {
            refreshList();
        }
    }

    public void addPost(StreamItem item)
    {
        details.onItemRebound(item);
    }

    public void refreshList()
    {
        tabsPager.notifyDataChanged();
    }

    public enum Tab
    {
        FIRST,
        SECOND
    }

    // Moves the details view between the tapped item's position and its resting position.
    class SwipeSpringListener extends SimpleSpringListener
    {
        /**
         * startY is the details view's Y at spring value 0, set by openItem; item is the post
         * being opened.
         */
        int endOffset;
        int startY;
        StreamItem item;

        @Override
        public void onSpringActivate(Spring spring)
        {
            // Transient state keeps the tapped item's view from being recycled or rebound while
            // the animation runs; onSpringAtRest clears it.
            if (expandingItemView != null)
            {
                expandingItemView.setHasTransientState(true);
            }
            endOffset = startY - screenHeight;
            if (spring.getCurrentValue() == 0)
            {
                return;
            }

            if (spring.getCurrentValue() > 1.0)
            {
            }
            else
            {

            }
        }

        @Override
        public void onSpringUpdate(Spring spring)
        {
            // A linear map of the spring value onto Y. With startY 400 and screenHeight 56, a
            // value of 0.5 gives 400 + 0.5 × (56 − 400) = 228, and the pager's alpha becomes 1 −
            // 0.5 = 0.5.
            float mappedY = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, startY, screenHeight);

            details.getView().setY(mappedY);

            tabsPager.setAlpha(1 - (float) spring.getCurrentValue());
        }

        @Override
        public void onSpringAtRest(Spring spring)
        {
            if (expandingItemView != null)
            {
                expandingItemView.setHasTransientState(false);
            }
            // Only a spring that settles at 0 restores the pager and hides details; settling at 1
            // leaves details open over a faded pager.
            if (spring.getCurrentValue() == 0)
            {
                tabsPager.setAlpha(1);
                tabsPager.setVisibility(VISIBLE);
                details.hide();
            }
            else if (spring.getCurrentValue() > 1.0)
            {
            }
        }
    }

    public void showActivityFirstTab()
    {
        if ("activity".equals(spaceId))
        {
            tabsPager.notifyDataChanged();
            tabsPager.setCurrentItem(0, false);
        }

    }

    /**
     * Rebinds and reloads the pager only when the space changes or nothing is bound. spaceId must
     * be assigned before refreshSubStreams and fetchSpace, because both read it.
     */
    public void showSpace(String spaceId)
    {
        Logger.logVerbose("s", "showing space? " + spaceId);
        if (!this.spaceId.equals(spaceId) || !tabsPager.hasCurrentPager())
        {
            tabsPager.bindStream(spaceId);
            tabsPager.notifyDataChanged();
            tabsPager.setLoading();
            tabsPager.setCurrentItem(ActiveTabHelper.getDefaultTab(context, spaceId), false);
        }
        this.spaceId = spaceId;
        refreshSubStreams();
        streamManager.fetchSpace(this.spaceId);
    }

    /**
     * Returns true when it handled the press. Checks run in order: pager items reset the first
     * adapter; open details refresh comments, close an open chat or dismiss the post; compose mode
     * is cancelled. Otherwise it returns false so the caller handles back.
     */
    public boolean onBackPressed()
    {
        if (tabsPager.hasItems())
        {
            tabsPager.resetFirstAdapter();
            return true;
        }
        if (details.isDetailsOpen())
        {
            if (details.hasComments())
            {
                details.refreshComments();
                return true;
            }
            if (details.closeChatIfOpen()) return true;
            details.onDismiss();
            return true;
        }
        else if (titleBar.getActionBarMode() == TitleBarView.ActionBarMode.Compose)
        {
            titleBar.logComposeCancel(true);
            setupActionBar();
            return true;
        }
        return false;
    }

    public void setMessageTarget(String fromId)
    {
        messaging.onConversationChanged(fromId);
    }

    public void showDismissDialog()
    {

        // Needs context to be an Activity, because the warning is shown through that Activity's
        // fragment manager.
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();

        ChoiceDialog dialog = ChoiceDialog.newInstance(context.getResources().getString(R.string
                .dismiss_warning_title),
                context.getResources().getString(R.string.dismiss_warning_description),
                context.getResources().getString(R.string.alert_ok),
                context.getResources().getString(R.string.alert_cancel), null);
        // DismissDialogCallback stores the seen flag and dismisses the item in its onShow, and
        // dismisses the dialog in its onHide.
        DialogCallback callback = new DismissDialogCallback(this, dialog);
        dialog.setCallback(callback);
        dialog.show(fragmentManager, "DismissWarning");
    }



    public void collapseTabs()
    {
        tabsPager.notifyDataChanged();
    }

    public TitleBarView getTitleBar()
    {
        return titleBar;
    }

    @Override
    public void onItemAction(int position, View action)
    {
        // Finds the chosen entry by matching the button text against labels loaded in init, so the
        // labels must stay distinct. Delete asks for confirmation through
        // DeletePostConfirmListener. Report and subscription go to the FeedActionListener. Share
        // starts loading for the open post.
        final String value = ((Button) action).getText()
                .toString();
        if (value.equals(deleteLabel))
        {
            DialogInterface.OnClickListener listener = new DeletePostConfirmListener(TabSelection.this);
            ChatUtils.showYesNoDialog(context, listener, context.getString(R.string.delete_secret_confirmation));
        }
        else if (value.equals(reportLabel))
        {
            TabSelection.this.actions.onInteractionEvent(details.getStreamId(), PostAction.Flag);
        }
        else if (value.equals(unsubscribeLabel) || value.equals(subscribeLabel))
        {
            TabSelection.this.actions.onInteractionEvent(details.getStreamId(), PostAction.Subscription);
        }
        else if (value.equals(shareLabel))
        {
            details.showLoading(details.getStreamId());
        }
    }

    public void postSecret(int type, String colorName, String color, String flavor,
                           boolean sponsored, String imageUrl, String text, String replyId, Space[] spaces,
                           PendingSecretPost pendingSecretPost)
    {
        tabsPager.submitPost(type, colorName, color, flavor, sponsored, imageUrl, text, replyId, spaces, pendingSecretPost);
    }

    public void setTitle(String flashMessage)
    {
        titleBar.showFlashMessage(flashMessage);
    }

}
