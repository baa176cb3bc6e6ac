/*
 * Shows one conversation: its message list with a typing-indicator footer, a compose box that
 * sends text or a chosen photo, a swipe-to-expand image viewer with countdown timers, and a
 * screenshot watcher. setAdapterAndNotify must run before most other methods, which read the
 * conversation from messageAdapter; it and clearConversation bracket each conversation with calls
 * on an object obtained by reflection. Sent messages go to the composer and are also added locally
 * to the SecretCache.sChatDetails list before refreshMessages redraws. Images scheduled in
 * PollScheduler call back through store and load, while the swipe callbacks set the expanded flag
 * that canDismiss reports. Making the view visible starts a FileObserver whose new-file events
 * trigger a message refetch.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.model.SecretCache;
import ly.secret.android.utils.KeyboardUtils;

public class MessagingView extends RelativeLayout
        implements View.OnClickListener, ViewActionListener,
        PostComposer.PhotoListener, SwipeHandler.SwipeCallback, PollScheduler.PollSource {
    /**
     * Null until the first setAdapterAndNotify; getConversationId, onConversationChanged and the
     * send branch of onClick check for that, and most other methods expect it set.
     */
    ChatAdapter messageAdapter;
    AppController chatStore;
    Context context;
    TextView typingIndicator;
    View composeContainer;
    Button sendButton;
    EditText composeText;
    String typingText;
    ImageView addPhotoButton;
    int counter;

    private OptionsDialog chatMenu;
    private String leaveLabel;
    private String reportLabel;
    /**
     * Shared PollScheduler instance; this view is the PollSource that its scheduled images call
     * back into through store and load.
     */
    PollScheduler imageLoader;
    private Handler screenshotHandler;

    /**
     * Expanding view logic.
     */

    private boolean expanded;
    /**
     * Set through setExpandAndShrinkView from MessagesInboxView.init after construction; the swipe
     * callbacks use it without a null check, so it must be set before any image is expanded.
     */
    ImageTimerController expandView;
    /**
     * Other-side image URLs already reported through joinChatSocket; entries are only ever added,
     * so each URL is reported at most once for the life of this view.
     */
    private HashSet<String> shownIds;
    /**
     * Posts CountdownTask onto the main thread from store.
     */
    private Handler mainHandler;

    private TitleBarView actionBar;
    private ListView messageList;
    private View previewContainer;
    private ImageView imagePreview;
    private PostComposer composer;

    private ScreenshotObserver screenshotObserver;
    private SwipeHandler chatLoader;
    private Object nativeBridge;


    public MessagingView(Context context) throws Throwable {
        super(context);
        this.init(context);
    }

    public MessagingView(Context context, AttributeSet attrs, int defStyler) throws Throwable {
        super(context, attrs, defStyler);
        this.init(context);
    }

    public MessagingView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) throws Throwable {
        this.context = context;

        Resources resources = this.context.getResources();
        View v = LayoutInflater.from(this.context).inflate(R.layout.messaging_view, this, true);
        // Inflated without a parent and added as the list footer; it holds the typing indicator,
        // which is why showTyping can scroll to position getCount().
        View footerScrollView = LayoutInflater.from(this.context).inflate(R.layout.messaging_footer, null, false);

        this.messageList = (ListView) v.findViewById(R.id.messaging_list);

        this.messageList.addFooterView(footerScrollView);
        this.composeText = (EditText) v.findViewById(R.id.compose_text);

        this.sendButton = (Button) v.findViewById(R.id.send_button);
        this.typingIndicator = (TextView) footerScrollView.findViewById(R.id.typing_indicator);

        this.sendButton.setOnClickListener(this);
        // Starts hidden; setComposeMode(false) shows it when a photo is chosen.
        this.sendButton.setVisibility(View.GONE);
        this.chatStore = AppController.getInstance(this.context);
        Object bridge;
        try {
            // Static reflective call (null receiver) with the context; the returned object is kept
            // for the per-conversation calls in setAdapterAndNotify, clearConversation and
            // refreshMessages. A failure is unwrapped from the reflection wrapper and rethrown.
            bridge = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, this.context);
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        this.nativeBridge = bridge;
        // typingWatcher is declared below, but field initializers run before the constructor body
        // calls init, so it is already set here.
        this.composeText.addTextChangedListener(this.typingWatcher);
        this.composeContainer = this.findViewById(R.id.compose_container);
        this.typingText = context.getResources().getString(R.string.chat_typing);
        this.reportLabel = resources.getString(R.string.report);
        this.leaveLabel = resources.getString(R.string.leave_chat);
        this.addPhotoButton = (ImageView)v.findViewById(R.id.add_photo);
        // SRC_ATOP paints the grey over the icon's pixels while keeping its alpha, so only the
        // icon shape is tinted.
        this.addPhotoButton.getDrawable().setColorFilter(resources.getColor(R.color.secret_grey_d5), PorterDuff.Mode.SRC_ATOP);
        this.addPhotoButton.setOnClickListener(this);
        this.addPhotoButton.setVisibility(View.VISIBLE);
        this.imagePreview = (ImageView) v.findViewById(R.id.image_preview);
        this.previewContainer = v.findViewById(R.id.image_preview_container);
        this.previewContainer.setOnClickListener(this);

        this.composer = new PostComposer(this.context, "messages", this.composeText, this);
        this.imageLoader = PollScheduler.getInstance(this.context);
        this.shownIds = new HashSet<String>();

        // onItemAction matches the tapped option by label text, so the order here only sets the
        // display order.
        this.chatMenu = new OptionsDialog(this.context, this,
                new String[]{this.leaveLabel, this.reportLabel});
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Runs on the main looper because FileObserver delivers onEvent on its own background
        // thread.
        this.screenshotHandler = new MessageHandler(Looper.getMainLooper());
        File screenshotDir = this.getScreenshotDir();
        // Watches Pictures/Screenshots under external storage; the observer starts stopped and
        // setVisibility turns it on and off.
        this.screenshotObserver = new ScreenshotObserver(screenshotDir.getAbsolutePath());
        // Passed to every ChatAdapter that setAdapterAndNotify creates.
        this.chatLoader = new SwipeHandler(this.context.getMainLooper(), this);
    }

    @Override
    public void setTimerVisible(boolean visible) {
        this.expanded = visible;
    }

    @Override
    public void startCountdown(SwipeTouchListener.SwipeTarget holder, String url) {
        try {
            Logger.logVerbose("s", "HELLO EXPANDING");

            ChatAdapter.MessageHolder vh = (ChatAdapter.MessageHolder) holder.getTimerView().getTag();

            if (this.imageLoader.isDone(vh.imageUrl)) {
                Logger.logVerbose("s","expired");
                return;
            }

            this.expanded = true;
            if (this.imageLoader.hasTask(vh.imageUrl)) {
                this.expandView.setTimerTag(vh.imageUrl);
                this.expandView.updateTimer(this.imageLoader.getRemaining(vh.imageUrl), vh.imageUrl);
            } else {
                this.expandView.setTimerTag(null);
                this.expandView.hideTimer();
            }

            // Only the first expansion of each image from the other side is reported; own images
            // and repeat views skip this.
            if (!this.shownIds.contains(vh.imageUrl) && vh.isOtherSide) {
                this.shownIds.add(vh.imageUrl);
                String conversationId = this.getConversationId();
                String imageUrl = vh.imageUrl;
                Object bridge;
                try {
                    // A fresh static reflective call with the context, not nativeBridge, supplies
                    // the object whose string result goes to joinChatSocket.
                    bridge = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, this.context);
                } catch (Throwable e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
                String bridgeId;
                try {
                    bridgeId = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb").invoke(bridge);
                } catch (Throwable e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
                this.chatStore.joinChatSocket(conversationId, imageUrl, bridgeId);
            }

            this.expandView.showImage(holder.getImageView(), url);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void setTimerView(TextView timerView) {
        ChatAdapter.MessageHolder vh = (ChatAdapter.MessageHolder) timerView.getTag();
        if (vh.isOtherSide) {
            this.imageLoader.schedule(vh.imageUrl, this);
        }
    }

    @Override
    public void finishSwipe() {
        this.expanded = false;
        this.expandView.hide();
    }

    @Override
    public boolean canDismiss() {
        return this.expanded;
    }

    @Override
    public void store(String url, ChatAdapter.MessageHolder holder) {
        if (holder == null || url == null || holder.imageUrl == null)
            return;

        if (holder.imageUrl.equals(url)) {
            holder.image.setHasTransientState(true);
            this.mainHandler.post(new CountdownTask(this, url, holder));
        }
    }

    @Override
    public ChatAdapter.MessageHolder load(
        String url) {
        // Finds the row holder showing url in the current adapter; a conversation must already be
        // loaded, since getMessageAdapter is not null-checked.
        return this.getMessageAdapter().getHolderForUrl(url);
    }

    public void setActionBar(TitleBarView bar) {
        this.actionBar = bar;
    }

    public void setExpandAndShrinkView(ImageTimerController view) {
        this.expandView = view;
    }

    private String currentConversationId;

    /**
     * Switches conversation. The previous one is first released on the reflective object using the
     * stored id, then a new ChatAdapter is built. currentConversationId keeps the string returned
     * for the adapter's conversation id, not the id itself, and that value is what
     * clearConversation and the next switch pass back. The view is then registered,
     * message_delivered is sent with that value, and the title bar switches to Messages mode.
     */
    public void setAdapterAndNotify(String conversation) throws Throwable {
        // Skipped on the first open and after clearConversation, which has already released and
        // nulled the id.
        if(this.currentConversationId != null){
            try {
                ReflectLoader.loadClass("o.kb").getMethod("\u02ca", String.class).invoke(this.nativeBridge, this.currentConversationId);
            } catch (Throwable e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
        }

        this.messageAdapter = new ChatAdapter(this.context, conversation, chatLoader, this);
        String bridgeConversationId;
        try {
            bridgeConversationId = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02ce", String.class).invoke(this.nativeBridge, this.messageAdapter.getConversationId());
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        this.currentConversationId = bridgeConversationId;
        messageList.setAdapter(this.messageAdapter);
        List<SecretApi.ChatMessage> chatDetails = SecretCache.sChatDetails.get(this.messageAdapter.getConversationId());
        try {
            ReflectLoader.loadClass("o.kb").getMethod("\u02ca", MessagingView.class).invoke(this.nativeBridge, MessagingView.this);
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        try {
            ReflectLoader.loadClass("o.kb").getMethod("\u02ca", String.class, String.class).invoke(this.nativeBridge, currentConversationId, "message_delivered");
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.Messages, null, null, this.messageAdapter.getConversationId());
    }

    public void clearConversation() {
        // Releases the current conversation with the stored value and nulls it so the next
        // setAdapterAndNotify won't release it twice, then hides the soft keyboard. messageAdapter
        // is kept, so getConversationId still returns the old id afterwards.
        try {
            try {
                ReflectLoader.loadClass("o.kb").getMethod("\u02ca", String.class).invoke(this.nativeBridge, this.currentConversationId);
            } catch (Throwable e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
            this.currentConversationId = null;
            KeyboardUtils.hideKeyboard(this.composeText);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public String getConversationId() {
        if (this.messageAdapter == null) {
            return null;
        }

        return this.messageAdapter.getConversationId();
    }

    private Handler delayHandler = new Handler();
    /**
     * Posted by showTyping.
     */
    private Runnable typingTimeout = new HideMatchingTask(this);

    /**
     * With updateServer true the conversation is marked viewed with true as the last argument,
     * unlike openChat's false. It then redraws and scrolls to the last message at getCount() - 1,
     * not to the footer.
     */
    public void refreshMessages(boolean updateServer) {
        try {
            if (updateServer) {
                String conversationId = this.messageAdapter.getConversationId();
                String bridgeId;
                try {
                    bridgeId = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb").invoke(this.nativeBridge);
                } catch (Throwable e) {
                    throw e.getCause() != null ? e.getCause() : e;
                }
                this.chatStore.setSessionViewed(conversationId, bridgeId, true);
            }

            this.messageAdapter.notifyDataSetChanged();
            this.messageList.setSelection(this.messageAdapter.getCount() - 1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Text colour: secret_4 when the chat isn't cached, brand_red when OtherIsOP, otherwise the
     * other side's OtherColorHex passed through ChatUtils.toHexColor and parsed.
     */
    public void showTyping() {
        this.typingIndicator.setVisibility(View.VISIBLE);
        SecretApi.ClientChat chatDetails = SecretCache.getChatForConversation(this.messageAdapter.getConversationId());
        if (chatDetails == null) {
            this.typingIndicator.setTextColor(this.getResources().getColor(R.color.secret_4));
        } else if (chatDetails.OtherIsOP) {
            this.typingIndicator.setTextColor(this.getResources().getColor(R.color.brand_red));
        } else {
            String otherColor = SecretCache.getChatForConversation(messageAdapter.getConversationId()).OtherColorHex;
            this.typingIndicator.setTextColor(Color.parseColor(ChatUtils.toHexColor(otherColor)));
        }

        // Position getCount() is the footer after the last message, so this scrolls the indicator
        // into view.
        this.messageList.setSelection(this.messageAdapter.getCount());
        // typingTimeout runs 10000 ms (10 s) later; each call posts another run without removing
        // earlier ones.
        this.delayHandler.postDelayed(this.typingTimeout, 10000);
    }

    /**
     * Appends an entry with null text to the cached list and redraws; does nothing when the
     * conversation has no cached list. The send path in onClick removes such a null-text tail
     * before adding a new message.
     */
    public void addLocalMessage() {
        SecretApi.ChatMessage msg = new SecretApi.ChatMessage();
        msg.Message = null;
        List<SecretApi.ChatMessage> messages = SecretCache.sChatDetails.get(this.messageAdapter.getConversationId());
        if (messages == null) {
            return;
        }

        messages.add(msg);
        this.refreshMessages(false);
    }

    public void hideTyping() {
        this.typingIndicator.setVisibility(View.GONE);
    }

    /**
     * Updates the ActionBar avatar for this conversation.
     */
    public void updateActionBar(boolean memberOnly) {
        this.actionBar.updateChatAvatar(this.messageAdapter.getConversationId(), memberOnly);
    }

    public void onConversationChanged(String conversationId) {
        if (this.messageAdapter == null) {
            return;
        }
        this.messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_preview_container:
            case R.id.add_photo:
                // Photos are allowed only after the other side has sent a message with text that
                // isn't a system message; otherwise a toast explains why.
                if (!this.hasIncomingMessages()) {
                    ChatUtils.showToast(this.context,
                            LocalizedStrings.getInstance(this.context).getString(R.string.cant_send_photo_yet), Toast.LENGTH_LONG);
                } else {
                    this.composer.showPhotoOptions();
                }
                break;

            case R.id.send_button:
                String content = this.composeText.getText().toString();
                // Nothing to send when no conversation is loaded, or when the text is empty and no
                // photo preview is showing. Empty text with a preview goes on as a photo message.
                if (this.messageAdapter == null || (TextUtils.isEmpty(content) &&
                        this.previewContainer.getVisibility() == View.GONE)) {
                    break;
                }

                // The same 12-character id is given to the composer's post and stored as
                // uniqueTemporaryId on the local copy.
                String tempId = ChatUtils.randomString(12);
                Uri photoUri = this.composer.postWithImage(this.messageAdapter.getConversationId(), content, tempId);
                SecretApi.ChatMessage message = new SecretApi.ChatMessage();
                message.Message = content;
                message.Self = true;
                message.Seen = true;
                // Empty text marks the local copy as a photo message, and the composer's returned
                // Uri, when non-null, becomes its optimisticUrl.
                message.optimisticPhoto = TextUtils.isEmpty(content);

                if (photoUri != null) {
                    message.optimisticUrl = photoUri.toString();
                }

                message.uniqueTemporaryId = tempId;

                // Creates the cached list when missing, so the local copy is shown even in a
                // conversation with nothing cached yet.
                if (SecretCache.sChatDetails.get(this.messageAdapter.getConversationId()) == null) {
                    SecretCache.sChatDetails.put(this.messageAdapter.getConversationId(),
                            new ArrayList<SecretApi.ChatMessage>());
                }

                List<SecretApi.ChatMessage> list = SecretCache.sChatDetails.get(this.messageAdapter.getConversationId());

                if (list.size() > 0) {
                    SecretApi.ChatMessage tail = list.get(list.size() - 1);
                    // A null-text tail, as addLocalMessage adds, is removed first; if it was the
                    // only entry, tail becomes null and the new message is simply appended.
                    if (tail.Message == null) {
                        list.remove(tail);
                        tail = list.isEmpty() ? null : list.get(list.size() - 1);
                    }
                    // Merging needs two text messages: neither is an optimistic photo, and the
                    // tail has no ImageUrl and is not ImageSeen.
                    if (tail != null && !message.optimisticPhoto && !tail.optimisticPhoto && TextUtils.isEmpty(tail.ImageUrl) && !tail.ImageSeen) {
                        if (message.isSlashMe()) {
                            list.add(message);
                        } else if (tail.Self == message.Self && !tail.isSlashMe()) {
                            tail.Message = tail.Message + "\n" + message.Message;
                            tail.SentTime = message.SentTime;
                        } else {
                            list.add(message);
                        }
                    } else {
                        list.add(message);
                    }
                } else {
                    list.add(message);
                }

                // Redraws without marking the conversation viewed, then returns to text mode,
                // which clears the input and hides the preview.
                this.refreshMessages(false);
                this.setComposeMode(true);
                break;
        }
    }


    /**
     * True at the first message that isn't from self, isn't a system message and has non-empty
     * text; an empty list gives false.
     */
    private boolean hasIncomingMessages() {
        List<SecretApi.ChatMessage> chatMessages = SecretCache.getMessagesList(this.getConversationId());
        for (SecretApi.ChatMessage chatMessage : chatMessages) {
            if (chatMessage.Self || chatMessage.SystemMessage ||
                    TextUtils.isEmpty(chatMessage.Message)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * TextWatcher implementation.
     */
    private TextWatcherAdapter typingWatcher = new InputTextWatcher(this);

    public void showChatMenu() {
        this.chatMenu.show();
    }

    @Override
    public void onItemAction(
        int id, View v) {
        String conversation = this.messageAdapter.getConversationId();
        String text = ((Button) v).getText().toString();

        // The menu action is matched by the button's label text, not by id. The conversation id is
        // the chat's SessionId (SecretCache.getChatForConversation), so no cached chat is needed.
        if (text.equals(this.reportLabel)) {
            this.chatStore.reportChat(null, conversation);
        } else if (text.equals(this.leaveLabel)) {
            this.chatStore.muteChat(conversation);
        }
    }

    public ChatAdapter getMessageAdapter() {
        return this.messageAdapter;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        this.composer.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPhotoSelected(Bitmap image) {
        this.setComposeMode(false);
        this.imagePreview.setImageBitmap(image);
    }


    /**
     * true is text mode: input cleared, enabled and given the message hint, preview hidden,
     * add-photo shown. false is photo mode: preview and send button shown, add-photo hidden, input
     * disabled with the photo hint. Text mode leaves the send button's visibility unchanged.
     */
    private void setComposeMode(boolean isDefault) {
        if (isDefault) {
            this.composeText.setText("");
            this.composeText.setEnabled(true);
            this.composeText.setHint(R.string.chat_message_hint);
            this.previewContainer.setVisibility(View.GONE);
            this.addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            this.previewContainer.setVisibility(View.VISIBLE);
            this.sendButton.setVisibility(View.VISIBLE);
            this.addPhotoButton.setVisibility(View.GONE);
            this.composeText.setEnabled(false);
            this.composeText.setHint(R.string.send_chat_photo_hint);
        }
    }

    @Override
    public void onPostFinished() {
    }

    @Override
    public void onPhotoRemoved() {
        this.setComposeMode(true);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            this.startScreenshotWatch();
        } else {
            this.stopScreenshotWatch();
        }
    }

    private void startScreenshotWatch() {
        this.screenshotObserver.startWatching();
    }

    private void stopScreenshotWatch() {
        this.screenshotObserver.stopWatching();
    }

    /**
     * Re-applies the visibility rule, for example after onPause stopped the observer while the
     * view stayed visible.
     */
    public void updateScreenshotWatch() {
        if (getVisibility() == View.VISIBLE) {
            this.startScreenshotWatch();
        } else {
            this.stopScreenshotWatch();
        }
    }

    public void pauseScreenshotWatch() {
        this.stopScreenshotWatch();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(this.context == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        if (visibility == VISIBLE) {
            prefs.edit().putString("pref_chat_running", this.getConversationId()).apply();
        } else {
            this.setComposeMode(true);
            prefs.edit().putString("pref_chat_running", null).apply();
        }
    }

    private File getScreenshotDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + "Screenshots");
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class ScreenshotObserver extends FileObserver {
        ScreenshotObserver(String path) {
            super(path, FileObserver.CREATE);
        }

        @Override
        public void onEvent(int event, String path) {
            // Only CREATE events with a file name count; the refetch is sent 1000 ms later to the
            // main-looper handler, which matches this message code.
            if (event == FileObserver.CREATE && path != null) {
                Logger.logVerbose("Screenshot", String.format("Detected new file added %s", path));
                MessagingView.this.screenshotHandler.sendMessageDelayed(Message.obtain(MessagingView.this.screenshotHandler, 1312), 1000);
            }
        }
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1312:
                    // Refetches whichever conversation is open when the message is handled, not
                    // when the file appeared.
                    MessagingView.this.chatStore.fetchChatMessages(MessagingView.this.getConversationId());
                    break;
            }

        }
    }
}
