package o;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

import app.ui.AppConfig;
import app.ui.ChatUtils;
import app.ui.MessagingView;
import ly.secret.android.api.SecretApi;

/**
 * The chat link of this app run: its socket id (sent with chat requests so the server can tell
 * this client's own events apart), the conversation channel joined, and the MessagingView that
 * shows the channel's events. While a channel is joined, the link polls the server's chat-events
 * endpoint (the stand-in's form of the live channel) and sends the events published here with it.
 */
public class kb {

    private static final long POLL_MILLIS = 250;
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private static kb sInstance;

    private static String socketId;
    private String channel;
    private int joins;
    private MessagingView view;
    private final ArrayDeque<String> outgoing = new ArrayDeque<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();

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
        outgoing.clear();
        final String joined = conversationId;
        final int join = ++joins;
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(joined, join);
            }
        }, "chat-channel");
        poller.setDaemon(true);
        poller.start();
        return channel;
    }

    /**
     * Leaves a conversation's channel.
     */
    public synchronized void \u02ca(String conversationId) {
        if (conversationId != null && conversationId.equals(channel)) {
            channel = null;
            joins++;
        }
    }

    /**
     * The view that shows the joined channel's events.
     */
    public synchronized void \u02ca(MessagingView messagingView) {
        view = messagingView;
    }

    /**
     * Publishes an event (e.g. "message_delivered") on the joined channel; it goes out with the
     * channel's next poll. Events for another channel are dropped.
     */
    public synchronized void \u02ca(String conversationId, String event) {
        if (conversationId != null && conversationId.equals(channel)) {
            outgoing.add(event);
        }
    }

    private synchronized boolean joined(int join) {
        return join == joins;
    }

    /**
     * Polls the channel until it is left or the server closes it: each poll sends the next
     * published event and asks for the other side's events after the last one seen. The first answer only sets that mark, so
     * what happened before joining is not shown again.
     */
    private void poll(String conversationId, int join) {
        long after = -1;
        while (joined(join)) {
            MessagingView target;
            ChatEventsRequest request;
            synchronized (this) {
                target = view;
                if (target == null) {
                    request = null;
                } else {
                    request = new ChatEventsRequest(target.getContext());
                    request.SessionId = conversationId;
                    request.After = Math.max(after, 0);
                    request.Event = outgoing.poll();
                }
            }
            if (request != null) {
                try {
                    Response response = http.newCall(new Request.Builder()
                            .url(AppConfig.getApiBaseUrl() + "/_/v3/chat-events")
                            .post(RequestBody.create(JSON, ChatUtils.getApiClient().toJson(request)))
                            .build()).execute();
                    ChatEventsResponse answer;
                    try {
                        answer = ChatUtils.getApiClient()
                                .fromJson(response.body().charStream(), ChatEventsResponse.class);
                    } finally {
                        response.body().close();
                    }
                    if (answer != null && answer.ErrorCode != 0) {
                        // The server closed the channel (the chat is gone, or the session).
                        return;
                    }
                    if (answer != null) {
                        if (after >= 0 && answer.Events != null) {
                            for (ChatEvent event : answer.Events) {
                                deliver(join, event.Event);
                            }
                        }
                        after = answer.Last;
                    }
                } catch (IOException | RuntimeException e) {
                    // The link is down for now; the next poll tries again.
                }
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * An event from the other side reaches the view on the main thread while the channel is
     * joined: "typing" shows the typing line; "message" hides it and refreshes the conversation
     * from the server; "message_delivered" shows the read mark; "image_seen" refreshes.
     */
    private void deliver(final int join, final String event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessagingView target;
                synchronized (kb.this) {
                    if (join != joins) {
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
                    target.hideTyping();
                    target.refreshMessages(true);
                } else if ("message_delivered".equals(event)) {
                    target.addLocalMessage();
                } else if ("image_seen".equals(event)) {
                    target.refreshMessages(true);
                }
            }
        });
    }

    /** The chat-events request: the channel, the last event seen, and an event to publish. */
    static class ChatEventsRequest extends SecretApi.SlyRequest {
        String SessionId;
        long After;
        String Event;

        ChatEventsRequest(Context context) {
            super(context);
        }
    }

    static class ChatEventsResponse extends SecretApi.SlyResponse {
        List<ChatEvent> Events;
        long Last;
    }

    static class ChatEvent {
        long Seq;
        String Event;
        String SessionId;
        String From;
    }
}
