package o;

import android.content.Context;

import java.util.UUID;

import app.ui.MessagingView;

/**
 * The chat link of this app run: its socket id (sent with chat requests so the server can tell
 * this client's own events apart), the conversation channel joined, and the MessagingView that
 * shows the channel's events.
 */
public class kb {

    private static kb sInstance;

    private static String socketId;
    private String channel;
    private MessagingView view;

    public kb(Context context) {
    }

    public static synchronized kb \u02ca(Context context) {
        if (sInstance == null) {
            sInstance = new kb(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Opens the link: the socket id is made once per app run and shared by every instance.
     */
    public void \u02ca() {
        synchronized (kb.class) {
            if (socketId == null) {
                socketId = UUID.randomUUID().toString();
            }
        }
    }

    /**
     * The socket id; the link opens on first use.
     */
    public String \u02cb() {
        \u02ca();
        return socketId;
    }

    /**
     * Joins the channel of a conversation and returns the channel joined.
     */
    public synchronized String \u02ce(String conversationId) {
        channel = conversationId;
        return channel;
    }

    /**
     * Leaves a conversation's channel.
     */
    public synchronized void \u02ca(String conversationId) {
        if (conversationId != null && conversationId.equals(channel)) {
            channel = null;
        }
    }

    /**
     * The view that shows the joined channel's events.
     */
    public synchronized void \u02ca(MessagingView messagingView) {
        view = messagingView;
    }

    /**
     * An event on a channel. For the joined channel it reaches the view: "typing" shows the typing
     * line, "message" refreshes the conversation from the server; other events change nothing on
     * screen.
     */
    public void \u02ca(String conversationId, String event) {
        MessagingView target;
        synchronized (this) {
            if (conversationId == null || !conversationId.equals(channel)) {
                return;
            }
            target = view;
        }
        if (target == null) {
            return;
        }
        if ("typing".equals(event)) {
            target.showTyping();
        } else if ("message".equals(event)) {
            target.refreshMessages(true);
        }
    }
}
