/*
 * Shows the chat inbox list and hosts the conversation screen, switching between the two. init
 * inflates the layout, wires the list adapter, swipe refresh, title bar and empty state, asks the
 * AppController for chat sessions, and creates an object by reflection whose string result
 * openChat passes along when it marks a session viewed. Row taps go through InboxItemClickListener
 * to openChat, which loads the conversation into MessagingView and shows it. The back button and
 * the title bar's back action hide it again through hideMessaging. updateList is the refresh path
 * for new inbox data, and the title bar is switched to match whichever screen is showing.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.model.SecretCache;

public class MessagesInboxView extends RelativeLayout
        implements TitleBarController {
    /**
     * Package-private so InboxItemClickListener can read the tapped row.
     */
    InboxAdapter listAdapter;
    private FeedActionListener menuHost;
    private TitleBarView actionBar;
    private MessagingView messagingView;
    private EmptyStateView emptyView;
    private ListView listView;
    private Context context;
    private AppController chatStore;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private Object nativeBridge;

    /**
     * Only this constructor sets menuHost and refreshListener; the two inflation constructors
     * leave both null.
     */
    public MessagesInboxView(Context context, FeedActionListener menuHost, SwipeRefreshLayout.OnRefreshListener listener) throws Throwable {
        super(context);
        this.menuHost = menuHost;
        this.refreshListener = listener;
        this.init(context);
    }

    public MessagesInboxView(Context context, AttributeSet attrs, int defStyle) throws Throwable {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public MessagesInboxView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) throws Throwable {
        this.context = context;
        this.chatStore = AppController.getInstance(this.context);
        View v = LayoutInflater.from(this.context).inflate(R.layout.messages_inbox, this, true);
        this.listView = (ListView) v.findViewById(R.id.messages_inbox_list);
        this.listAdapter = new InboxAdapter(this.context);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        this.swipeRefresh.setOnRefreshListener(this.refreshListener);
        this.messagingView = (MessagingView) v.findViewById(R.id.messaging_view);
        ImageTimerController expandingView = new ImageTimerController(v.findViewById(R.id.expandable_imageview));
        this.messagingView.setExpandAndShrinkView(expandingView);
        this.chatStore.fetchChatSessions();
        Object bridge;
        try {
            // Built by reflection from a class loaded by name, passing the context. A failure is
            // unwrapped to its cause (the exception thrown inside the constructor rather than its
            // reflection wrapper) and rethrown out of the constructor.
            bridge = ReflectLoader.loadClass("o.kb").getDeclaredConstructor(Context.class).newInstance(this.context);
        } catch (Throwable e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
        this.nativeBridge = bridge;
        this.actionBar = (TitleBarView)v.findViewById(R.id.title_bar);
        this.actionBar.setController(this);
        this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.MessagesInbox, "messages", "messages", null);
        this.messagingView.setActionBar(this.actionBar);
        this.emptyView = (EmptyStateView) v.findViewById(R.id.custom_empty);
        this.emptyView.setEmptyText("messages");
    }

    /**
     * Although declared below init, this initializer runs right after super(...) and before the
     * constructor body calls init, so setOnItemClickListener in init receives this listener rather
     * than null.
     */
    private AdapterView.OnItemClickListener itemClickListener = new InboxItemClickListener(this);

    /**
     * Called after inbox data changes: redraws the rows, stops the swipe-refresh spinner, then
     * shows the empty state when the adapter has 0 items and the list otherwise.
     */
    public void updateList() {
        this.listAdapter.notifyDataSetChanged();
        this.swipeRefresh.setRefreshing(false);
        if (this.listAdapter.getCount() == 0) {
            this.showEmptyView();
        } else {
            this.showListView();
        }
    }

    /**
     * Returns true when the press was used to close an open conversation; false leaves it to the
     * caller.
     */
    public boolean handleBackPressed() {
        if (this.messagingView.getVisibility() == View.VISIBLE) {
            this.hideMessaging();
            return true;
        }
        return false;
    }

    /**
     * Does nothing while a conversation is open, so a later call with another session id won't
     * replace the current chat. Otherwise it resets the title bar, shows the inbox and then opens
     * sessionId if one is given.
     */
    public void show(String sessionId) {
        if (this.messagingView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.MessagesInbox, "messages", "messages", null);
        setVisibility(View.VISIBLE);
        if (this.listAdapter.getCount() == 0) {
            this.showEmptyView();
        } else {
            this.showListView();
        }
        if (sessionId != null) {
            this.openChat(sessionId);
        }
    }

    /**
     * The title bar returns to inbox mode, clearConversation releases the current conversation,
     * and hiding the view stops its screenshot watch and clears its stored running chat; the inbox
     * list is redrawn last.
     */
    private void hideMessaging() {
        this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.MessagesInbox, "messages", "messages", null);
        this.messagingView.clearConversation();
        this.messagingView.setVisibility(View.GONE);
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Package-private for InboxItemClickListener. Marks the session viewed with false as the last
     * argument, where MessagingView.refreshMessages passes true. The messaging view is made
     * visible only at the end because that visibility change stores getConversationId() as the
     * running chat, so the new adapter must already be set.
     */
    final void openChat(String sessionId) {
        try {
            Object bridge = this.nativeBridge;
            String bridgeId;
            try {
                // Reflective call on the object created in init; its string result is passed to
                // setSessionViewed.
                bridgeId = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb").invoke(bridge);
            } catch (Throwable e) {
                throw e.getCause() != null ? e.getCause() : e;
            }
            this.chatStore.setSessionViewed(sessionId, bridgeId, false);
            this.messagingView.setAdapterAndNotify(sessionId);
            this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.Messages, null, null, sessionId);
            SecretApi.ClientChat session = SecretCache.getChatForConversation(sessionId);
            // Clears the cached chat's unread flag locally; a chat missing from the cache is
            // skipped.
            if (session != null && session.NewMessage){
                session.NewMessage = false;
            }

            AnalyticsTracker.getInstance(this.context).trackEvent("Chat Open");
            this.messagingView.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            // Checked throwables from the reflective call or setAdapterAndNotify leave through
            // sneakyThrow, since this method declares none.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void onStartChatClicked() {
    }

    /**
     * Redraws the open message list whenever one exists, but refreshes the title bar only when the
     * visible conversation is conversationId.
     */
    public void onChatUpdated(String conversationId) {
        if(this.messagingView.getMessageAdapter() == null){
            return;
        }

        this.messagingView.getMessageAdapter().notifyDataSetChanged();
        if(this.messagingView.getVisibility() == View.VISIBLE){
            if (this.messagingView.getConversationId() != null &&
                    this.messagingView.getConversationId().equals(conversationId)) {
                this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.Messages, null, null, conversationId);
            }
        }
    }



    @Override
    public void scrollToTop() {
    }

    @Override
    public void resetScrollAway() {
    }

    @Override
    public void onDismissClicked() {
    }

    /**
     * Closes an open conversation; otherwise resets the inbox title bar and asks menuHost to show
     * the menu for messages.
     */
    @Override
    public void titleBarBackPressed() {
        if (this.messagingView.getVisibility() == View.VISIBLE) {
            this.hideMessaging();
        } else {
            this.actionBar.setupCustomActionBar(TitleBarView.ActionBarMode.MessagesInbox, "messages", "messages", null);
            this.menuHost.showMenu("messages");
        }
    }

    @Override
    public void onTopRightClicked() {
        // The chat menu applies only while a conversation is open.
        if (this.messagingView.getVisibility() == View.VISIBLE) {
            this.messagingView.showChatMenu();
        }
    }

    @Override
    public void onTabSelected(TabSelection.Tab active) {

    }

    @Override
    public String getCurrentSpaceId() {
        return null;
    }

    /**
     * Results reach the composer only while a conversation is showing; otherwise they are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        if (this.messagingView.getVisibility() == View.VISIBLE) {
            this.messagingView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Resuming restarts screenshot watching only if the conversation is visible, while onPause
     * always stops it.
     */
    public void onResume() {
        if(this.messagingView != null){
            this.messagingView.updateScreenshotWatch();
        }
    }

    public void onPause() {
        if(this.messagingView != null) {
            this.messagingView.pauseScreenshotWatch();
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the declared
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }
}
