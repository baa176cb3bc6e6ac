/*
 * Drives the detail lightbox for one stream item at a time: showItem installs a fresh comment
 * adapter and binds the item, and bindItem sets up the compose bar, requests comments once per
 * item id and posts scroll or empty-state runnables to the main thread. refreshItem and
 * onItemUpdated rebind when the shown item changes. Clicks on the menu, heart and post button
 * reach onClick through view tags holding the shared ItemViewHolder. A chat container overlays the
 * details, opened by showChat and closed by closeChatIfOpen; showItem must run before anything
 * touches the comment adapter, since that is where the adapter is created.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.StreamItem;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.utils.KeyboardUtils;
import o.kb;

/**
 * One instance owns a single ItemViewHolder reused for every item shown; per-item state lives on
 * that holder and in commentsRequested.
 */
public class StreamItemController implements View.OnClickListener, ActionListener, View.OnFocusChangeListener {
    Context context;
    private View rootView;
    private TabSelection host;

    private MessagingView chatContainer;
    private Handler mainHandler;
    /**
     * Shows and hides the held-down image preview, and is handed to each new comment adapter.
     */
    ImageTimerController streamListener;

    private int emptyHeartColor;

    ItemViewHolder itemHolder;

    // Stream items whose comments have already been requested
    private HashMap<String, Boolean> commentsRequested = new HashMap<String, Boolean>();

    private FeedActionListener interactionCallback;
    private AppController chatController;
    private Object chatHelper;

    // Extra top padding for the empty comments view
    int fudgeOffset;

    private View secretView;

    public StreamItemController(View rootView, final Context context, MessagingView chat, ImageTimerController streamListener, FeedActionListener interactionCallback, TabSelection host) {
        this.context = context;

        this.rootView = rootView;
        // The holder is built before emptyHeartColor and secretView exist; its secret and compose
        // views are attached further down, once those are ready.
        this.itemHolder = new ItemViewHolder(rootView, context);

        this.chatController = AppController.getInstance(this.context);
        this.host = host;

        this.emptyHeartColor = this.context.getResources().getColor(R.color.empty_heart);

        // Inflated against the comment list without attaching it, so it gets list layout params;
        // every showItem reuses this same view.
        this.secretView = LayoutInflater.from(this.context).inflate(R.layout.phoenix_row_single, this.itemHolder.commentList, false);

        int gapHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.post_details_gap);
        Space footer = new Space(this.context);
        // A gap-height spacer as footer leaves room below the last comment and makes the footer
        // the list's last row.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gapHeight));
        this.itemHolder.commentList.addFooterView(footer);
        // Normal transcript mode scrolls to new rows only when the list is already at its bottom.
        this.itemHolder.commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        View composeCommentView = rootView.findViewById(R.id.postCommentHolder);

        // Must come after emptyHeartColor is read, since setSecretView tints the heart icon with
        // it.
        itemHolder.setSecretView(this.secretView);
        itemHolder.setComposeCommentView(composeCommentView);

        // Has to follow setComposeCommentView, which is what finds commentEditText.
        itemHolder.commentEditText.setOnFocusChangeListener(this);

        this.streamListener = streamListener;
        this.interactionCallback = interactionCallback;

        itemHolder.imagePreview.setOnTouchListener(new CommentTouchListener(this));

        this.chatContainer = chat;

        this.chatHelper = kb.ˊ(this.context);

        // Pixel value of the fudging dimension; the progress and empty runnables add it to the
        // first row's height.
        fudgeOffset = this.context.getResources().getDimensionPixelOffset(R.dimen.fudging);

        // Every deferred scroll and empty-state runnable goes through this main-looper handler, so
        // they run after the current binding has returned.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public String getStreamId() {
        return itemHolder.item.id;
    }

    /**
     * commentId names a comment to scroll to and may be empty; feedType goes to analytics and the
     * adapter. The context must be a MainActivity, because the new adapter receives it cast to
     * that type.
     */
    public void showItem(final StreamItem item, String commentId, final String feedType) {

        AnalyticsTracker.getInstance(context).trackStringProperty("Hard view", "StreamId", feedType);

        chatController.startLightboxTimer();

        itemHolder.selectedCommentId = commentId;
        itemHolder.item = item;

        // Show the lightbox
        rootView.setVisibility(View.VISIBLE);

        // A new adapter per shown item, so no rows from the previous item remain.
        itemHolder.commentAdapter = new StreamItemAdapter((MainActivity)context, (MainActivity)context, this, itemHolder.commentList, item, streamListener, feedType);
        itemHolder.commentList.setAdapter(itemHolder.commentAdapter);

        // The old image target is replaced below, so its request is cancelled and the image reloaded.
        ImageLoader.cancel(itemHolder.imageTarget);
        // Clearing the stored URL makes the equality test in bindItem fail, so even the same image
        // URL loads again into the new target.
        itemHolder.loadedImageUrl = null;

        // Re-running setSecretView on the same inflated view looks its views up again and creates
        // a fresh BitmapTarget.
        itemHolder.setSecretView(secretView);

        itemHolder.item = item;
        StreamItemViewHolder.bind(context, itemHolder, item);

        itemHolder.imagePreview.setBackground(null);

        itemHolder.heartCountView.setTag(itemHolder);
        itemHolder.heartIcon.setTag(itemHolder);

        itemHolder.postButton.setTag(itemHolder);
        itemHolder.postButton.setOnClickListener(this);

        // Starts hidden; bindItem below then sets its visibility from canComment, and the text
        // watcher toggles it as the draft changes.
        itemHolder.postButton.setVisibility(View.INVISIBLE);

        itemHolder.item = item;

        // isRefresh is false here, so a commentable item starts with an empty draft and the list
        // goes to the top or to the selected comment.
        bindItem(itemHolder, item, false);
    }

    /**
     * Stops lightbox timing, closes the keyboard and hides the host's tabs; this view's visibility
     * is left to hide.
     */
    @Override
    public void onDismiss() {
        chatController.accumulateLightboxTime();

        KeyboardUtils.hideKeyboard(itemHolder.commentEditText);

        host.hideTabs();
    }

    public void showLoading(String secretId) {
        Toast.makeText(context, LocalizedStrings.getInstance(context).getString(R.string.loading), Toast.LENGTH_SHORT).show();
        chatController.sharePost(secretId);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * Picks the header label: the item's own deliveredLabel if set, else the cached name of the
     * host's space, else an empty string. An unlabelled item in a space named Work gives Work;
     * with no cached space the label is empty.
     */
    private String getDeliveredLabel() {
        if (TextUtils.isEmpty(itemHolder.item.deliveredLabel)) {
            ly.secret.android.model.Space space = SecretCache.getSpaceFromId(host.getSpaceId());

            if (space != null && !TextUtils.isEmpty(space.spaceName))
                return space.spaceName;
            else
                return "";

        } else
            return itemHolder.item.deliveredLabel;
    }

    /**
     * Returns true only when the chat was visible and has now been closed; the lightbox action bar
     * comes back with the delivered label, and the conversation is cleared before the chat is
     * hidden.
     */
    public boolean closeChatIfOpen() {
        boolean result = false;
        if(chatContainer.getVisibility() == View.VISIBLE){
            host.setupActionBar();
            host.getTitleBar().setupCustomActionBar(TitleBarView.ActionBarMode.LightBox, host.getCurrentSpaceId(), getDeliveredLabel(), null);

            chatContainer.clearConversation();
            chatContainer.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    public boolean isAnyVisible() {
        return isDetailsOpen() || chatContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isChatVisible() {
        return chatContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Reports the adapter's preview visibility rather than a comment count; like refreshComments
     * it needs the adapter that showItem creates.
     */
    public boolean hasComments() {
        return this.itemHolder.commentAdapter.isPreviewVisible();
    }

    public void refreshComments() {
        this.itemHolder.commentAdapter.hidePreview();
    }

    public boolean isDetailsOpen() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Ignored unless the item has the same id as the shown one. It undoes the pending-post state
     * onClick sets (hidden button, visible spinner, grey text) and rebinds with isRefresh true, so
     * the draft survives unless clearText is set and the list is not forced to the top.
     */
    public void refreshItem(StreamItem item, boolean clearText) {
        if(this.itemHolder != null
                && this.itemHolder.item != null
                && this.itemHolder.item.id != null
                && item != null
                && itemHolder.item.id.equals(item.id)) {

            itemHolder.postButton.animate().alpha(1);

            itemHolder.postProgress.setVisibility(View.INVISIBLE);
            itemHolder.postProgress.animate().alpha(0);

            this.itemHolder.commentAdapter.notifyDataSetChanged();
            bindItem(itemHolder, item, true);

            if(clearText) itemHolder.commentEditText.setText("");
            itemHolder.commentEditText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Brings the compose bar, comment list and image in line with secret; the holder's own item
     * supplies the id used for request bookkeeping and the comment cache. isRefresh keeps the
     * draft text and the scroll position.
     */
    private void bindItem(ItemViewHolder item, StreamItem secret, boolean isRefresh) {

        // A missing map entry counts as not requested; once set it stays true until
        // resetLoadedComments.
        boolean commentsLoaded = commentsRequested.get(item.item.id) == null ? false : commentsRequested.get(item.item.id);

        if(secret.canComment) {
            item.disabledIcon.setVisibility(View.GONE);

            item.postButton.setVisibility(View.VISIBLE);
            item.postButton.setEnabled(true);

            // Draft text is cleared on every bind except refreshes; refreshItem clears it when asked.
            if(!isRefresh) item.commentEditText.setText("");
            item.commentEditText.setEnabled(true);
            item.commentEditText.setVisibility(View.VISIBLE);
        } else {
            item.disabledIcon.setVisibility(View.VISIBLE);
            // With commenting off, the field shows the disabled message as its text and stays
            // disabled.
            item.commentEditText.setText(R.string.public_comments_disabled);

            item.postButton.setVisibility(View.GONE);
            item.postButton.setEnabled(false);

            item.commentEditText.setEnabled(false);
        }

        // No cached comments and none requested shows the spinner and fetches; no cached comments
        // after a request shows the empty message; cached comments fetch only if never requested,
        // then scroll.
        if(!SecretCache.doesSecretHaveComments(item.item.id)) {
            item.emptyView.setVisibility(View.VISIBLE);

            TextView emptyText = (TextView)item.emptyView.findViewById(R.id.txt_empty);
            View emptyProgress = item.emptyView.findViewById(R.id.progress);

            if(!commentsLoaded) {
                emptyText.setVisibility(View.GONE);
                // Marked before fetching, so a rebind while the request is pending shows the empty
                // message rather than fetching again.
                commentsRequested.put(item.item.id, true);
                chatController.fetchComments(secret.id, true, -1, LocationTracker.getInstance(context).getClientLocation(false));

                // Posted rather than run now so the list may have laid out its first row, whose
                // height sizes the empty view's padding.
                mainHandler.post(new ShowProgressRunnable(this, emptyProgress, item));
            } else {
                mainHandler.post(new ShowEmptyRunnable(this, emptyProgress, emptyText, item));

                if(secret.canComment)
                    emptyText.setText(R.string.comment_empty);
                else
                    emptyText.setText(R.string.comment_empty_locked);
            }
        } else {
            item.emptyView.setVisibility(View.GONE);
            if(!commentsLoaded) {
                commentsRequested.put(item.item.id, true);
                chatController.fetchComments(secret.id, true, -1, LocationTracker.getInstance(context).getClientLocation(false));
            }

            // A selected comment id scrolls the list to that comment; without one the
            // scroll-to-top runnable decides.
            if(!TextUtils.isEmpty(item.selectedCommentId)) {
                int commentPosition = 0;

                // Counts the comments before the first whose id matches. With comments a, b, c and
                // b selected the count is 1 and the list selects row 2; a match on the first
                // comment gives 0 and posts no scroll.
                Iterator<SecretComment> iterator = secret.comments.iterator();
                while(iterator.hasNext() && !iterator.next().commentId.equals(item.selectedCommentId)) commentPosition++;

                if(commentPosition > 0)
                    mainHandler.post(new ScrollToCommentRunnable(this, item, commentPosition));

            } else {
                mainHandler.post(new ScrollToTopRunnable(this, isRefresh, item));
            }
        }

        if(secret.hasImage) {
            item.imagePreview.setVisibility(View.VISIBLE);

            // Loads only when the default image URL is non-empty and differs from the last one
            // loaded into this holder, so rebinding the same item keeps its image.
            if(!TextUtils.isEmpty(secret.getDefaultImage()) && !secret.getDefaultImage().equals(itemHolder.loadedImageUrl)) {
                ImageLoader.cancel(itemHolder.imageTarget);
                ImageLoader.with(new ImageContext(context)).load(secret.getDefaultImage()).into(itemHolder.imageTarget).start(context);
                itemHolder.loadedImageUrl = secret.getDefaultImage();
            }
        } else {
            item.imagePreview.setVisibility(View.GONE);
        }
    }

    /**
     * Applies fresh data for the shown item only. Marking the comments as requested stops the
     * rebind from fetching again; because isRefresh is false, a commentable item's draft is
     * cleared and the list may jump to the top.
     */
    public void onItemUpdated(StreamItem item) {
        if(item != null && item.id != null &&
                this.itemHolder != null &&
                this.itemHolder.item != null &&
                item.id.equals(itemHolder.item.id)) {
            // Mark the comments + push all of them into the list
            commentsRequested.put(itemHolder.item.id, true);
            itemHolder.commentAdapter.setItem(item);

            // Then set it
            bindItem(itemHolder, item, false);
        }
    }

    /**
     * Refreshes only the header views of the shown item; comments, draft and scroll are untouched.
     */
    public void onItemRebound(StreamItem item) {
        if(itemHolder.item != null && itemHolder.item.id.equals(item.id)) {
            StreamItemViewHolder.bind(context, itemHolder, item);
        }
    }

    public void notifyAdapterChanged() {
        itemHolder.commentAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches by view id; each handled view carries the ItemViewHolder as its tag, set in
     * setSecretView or showItem. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.flag:
                onInteraction((ItemViewHolder) v.getTag(), PostAction.Flag);
                break;

            case R.id.subscribe:
                onInteraction((ItemViewHolder)v.getTag(), PostAction.Subscription);
                break;

            case R.id.share:
                onInteraction((ItemViewHolder) v.getTag(), PostAction.Share);
                break;

            case R.id.remove:
                onInteraction((ItemViewHolder) v.getTag(), PostAction.Remove);
                break;

            case R.id.heart_icon:
                ItemViewHolder hackTag = (ItemViewHolder)v.getTag();

                // Toggles the like from the holder's current liked flag, then reports Heart either
                // way.
                if(hackTag.item.liked)
                    PostVoteHelper.unlike(context, hackTag.item, hackTag);
                else
                    PostVoteHelper.like(context, hackTag.item, hackTag, true);

                onInteraction(hackTag, PostAction.Heart);
                break;

            case R.id.comment_post_button:
                ItemViewHolder hack = (ItemViewHolder)v.getTag();
                // Trimmed text is what gets posted; whitespace-only input counts as empty and only
                // shows a toast.
                String commentContent = hack.commentEditText.getText().toString().trim();

                if (commentContent.length() == 0) {
                    Toast.makeText(context, LocalizedStrings.getInstance(context).getString(R.string.empty_comment_message), Toast.LENGTH_SHORT).show();
                } else {
                    // Locks the compose bar and swaps the button for the spinner until refreshItem
                    // reverses it for this item.
                    hack.commentEditText.setEnabled(false);

                    hack.postButton.setEnabled(false);
                    hack.postButton.animate().alpha(0);

                    hack.postProgress.setVisibility(View.VISIBLE);
                    hack.postProgress.animate().alpha(1);

                    chatController.commentOnPost(hack.item, commentContent);

                    hack.commentCountView.setText(ChatUtils.formatCount(hack.item.commentCount));
                    hack.commentCountView.setVisibility(View.VISIBLE);

                    AnalyticsTracker.getInstance(context).trackEvent("Pressed Post Comment");

                    // Grey text marks the draft as pending; refreshItem sets it back to black.
                    hack.commentEditText.setTextColor(context.getResources().getColor(R.color.grey_strong_alpha));

                    hack.commentEditText.clearFocus();

                    KeyboardUtils.hideKeyboard(hack.commentEditText);
                }

                break;
        }
    }

    public void onInteraction(ItemViewHolder item, PostAction action) {
        // Forwards the holder item's id with the action; with no callback the event is dropped.
        if(interactionCallback != null) interactionCallback.onInteractionEvent(item.item.id, action);
    }

    /**
     * Only Heart and Dislike on a comment refresh the host's list; other actions do nothing here.
     */
    @Override
    public void onAction(StreamItemAdapter.CommentHolder comment, PostAction action) {
        switch (action){
            case Heart:
            case Dislike: host.refreshList(); break;
        }
    }

    public void scrollToTop() {
        itemHolder.commentList.smoothScrollToPosition(0);
    }

    @Override
    public void onSelected(String message) {
        AnalyticsTracker.getInstance(context).trackEvent("Chat Open");
        chatController.sendComment(itemHolder.item.id, message, kb.ˊ(context).ˋ());
    }

    /**
     * Clearing the map makes the next bindItem of any item fetch its comments again.
     */
    public void resetLoadedComments() {
        commentsRequested.clear();
    }

    /**
     * The adapter's reply target is cleared even for an empty session, which then returns with
     * nothing opened. Otherwise the Messages action bar is set from the cached chat, the session
     * is marked viewed, and the container is filled before it is made visible; if filling throws,
     * the throwable propagates unchanged and visibility is left as it was.
     */
    public void showChat(String session) {
        if(itemHolder!=null&&itemHolder.commentAdapter!=null) itemHolder.commentAdapter.clearReplyTarget();

        if(TextUtils.isEmpty(session)) {
            return;
        }
        SecretApi.ClientChat convo = SecretCache.getChatForConversation(session);
        host.getTitleBar().setupCustomActionBar(TitleBarView.ActionBarMode.Messages, null, null, convo.SessionId);

        chatController.setSessionViewed(session, ((kb) chatHelper).ˋ(), false);

        try {
            chatContainer.setAdapterAndNotify(session);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        chatContainer.setVisibility(View.VISIBLE);
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw so the branch is seen to end.
        throw (T) thrown;
    }

    public View getView() {
        return rootView;
    }

    /**
     * When the comment field gains focus the list jumps to its last row, which is the gap footer
     * added in the constructor.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.comment_content:
                if (hasFocus)
                    itemHolder.commentList.setSelection(itemHolder.commentList.getCount() - 1);
                break;
        }
    }

    /**
     * Inner holder shared by every shown item; its views are looked up in the constructor,
     * setSecretView and setComposeCommentView, and its tags point back to itself for onClick.
     */
    public class ItemViewHolder extends StreamItemViewHolder {
        public StreamItemAdapter commentAdapter;

        public View emptyView;
        public ListView commentList;
        public String selectedCommentId;

        public EditText commentEditText;
        public TextView postButton;
        public ProgressBar postProgress;

        public ImageView disabledIcon;

        public FontTextView subscribeButton;

        public View itemRootView;
        private View menuView;

        public TextView flagButton;
        public TextView shareButton;
        public TextView removeButton;

        public View secretItemView;

        public View composeView;
        private int greyColor;

        /**
         * Line count last seen by CommentTextWatcher; reset to 0 when the compose view is
         * attached, so the first change with at least one line sets the bar height.
         */
        int lineCount;

        // Enclosing controller, used by the compose bar watcher
        final StreamItemController owner = StreamItemController.this;

        public ItemViewHolder(View itemRoot, Context context) {
            super(itemRoot, context);

            commentList = (ListView)itemRoot.findViewById(R.id.commentList);
            itemRootView = itemRoot;
            this.greyColor = context.getResources().getColor(R.color.secret_grey_c);

            emptyView = itemRoot.findViewById(R.id.comments_empty);

            rootView = itemRoot;
        }

        /**
         * Looks up the header views inside secretView and routes the menu buttons and heart icon
         * to the controller. Each call also creates a new screen-sized BitmapTarget, which is why
         * showItem cancels the old target first.
         */
        public void setSecretView(View secretView) {
            this.secretItemView = secretView;

            messageView = (TextView)secretView.findViewById(R.id.message);
            heartCountView = (TextView)secretView.findViewById(R.id.heart_count);
            commentCountView = (TextView)secretView.findViewById(R.id.comment_count);
            commentIcon = (ImageView)secretView.findViewById(R.id.comment_icon);
            heartIcon = (ImageView)secretView.findViewById(R.id.heart_icon);

            imageTarget = new BitmapTarget(DisplayUtils.getScreenWidth(StreamItemController.this.context), DisplayUtils.getScreenHeight(StreamItemController.this.context));

            imagePreview = (ImageView)secretView.findViewById(R.id.image_preview);

            heartIcon.setColorFilter(StreamItemController.this.emptyHeartColor);

            menuView = secretView.findViewById(R.id.menu);

            timestampView = (TextView) secretView.findViewById(R.id.timestamp);

            downvoteIcon = (ImageView)secretView.findViewById(R.id.downvote);
            downvoteContainer = secretView.findViewById(R.id.downvote_container);
            subscribeButton = (FontTextView)secretView.findViewById(R.id.subscribe);

            flagButton = (TextView) secretView.findViewById(R.id.flag);
            shareButton = (TextView) secretView.findViewById(R.id.share);
            removeButton = (TextView) secretView.findViewById(R.id.remove);

            flagButton.setTag(this);
            shareButton.setTag(this);
            removeButton.setTag(this);
            subscribeButton.setTag(this);
            heartIcon.setTag(this);

            flagButton.setOnClickListener(StreamItemController.this);
            removeButton.setOnClickListener(StreamItemController.this);
            shareButton.setOnClickListener(StreamItemController.this);
            subscribeButton.setOnClickListener(StreamItemController.this);

            heartIcon.setOnClickListener(StreamItemController.this);
        }

        /**
         * Attaches the compose bar: finds the field, post button, spinner and disabled icon, and
         * adds the text watcher that resizes the bar.
         */
        public void setComposeCommentView(View commentView) {
            this.composeView = commentView;

            this.lineCount = 0;

            this.commentEditText = (EditText)commentView.findViewById(R.id.comment_content);
            commentEditText.addTextChangedListener(new CommentTextWatcher(this));

            this.postButton = (TextView)commentView.findViewById(R.id.comment_post_button);
            this.postProgress = (ProgressBar)commentView.findViewById(R.id.post_comment_progress);

            disabledIcon = (ImageView) commentView.findViewById(R.id.comment_post_disabled);

            // SRC_ATOP tints the icon's drawn pixels grey while keeping its transparent areas.
            disabledIcon.getDrawable().setColorFilter(greyColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
