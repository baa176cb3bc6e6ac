/*
 * Serves as the app-wide front end to the background SlyService. Each request method packs its
 * arguments into a Bundle under fixed "e_..." keys and passes it, with an action code, to
 * sendRequest, which queues it on the SlyServiceConnection bound in the constructor. When the
 * service finishes, it calls handleServiceResponse, which unpacks the reply by request code and
 * passes it to a snapshot of the registered ApiResponseListeners. Comment like, unlike and delete
 * also update SecretCache and notify LocalDataUpdatesListeners before their request goes out. A
 * SessionData object tallies per-session counts and durations between startSession and endSession.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Popup;
import ly.secret.android.model.Promo;
import ly.secret.android.model.RateAppCopy;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretUser;
import ly.secret.android.model.SessionData;
import ly.secret.android.model.Space;
import ly.secret.android.model.StreamItem;
import ly.secret.android.service.SlyService;
import ly.secret.android.service.SlyServiceConnection;

/**
 * A process-wide singleton reached through getInstance. It is both the sender of service requests
 * and, as ServiceResponseHandler, the receiver of their results.
 */
public class AppController implements SlyServiceConnection.ServiceResponseHandler {

    /**
     * Listeners for server replies, fed by handleServiceResponse. The list is synchronized so
     * listeners can be added or removed from other threads, and dispatch iterates over a copy.
     */
    private final List<ApiResponseListener> listeners = Collections.synchronizedList(new ArrayList<ApiResponseListener>());
    /**
     * Listeners for changes applied to SecretCache before the server answers, fed only by
     * notifyCommentListeners.
     */
    private final List<LocalDataUpdatesListener> localDataListeners = Collections.synchronizedList(new ArrayList<LocalDataUpdatesListener>());
    /**
     * Created lazily by getInstance with no locking, so the first call is expected to come from a
     * single thread.
     */
    private static AppController instance;
    private Context context;
    private boolean serviceBound;
    private SlyServiceConnection serviceConnection;
    private AnalyticsTracker analytics;
    /**
     * Post ids read by submitPendingPostIds. Nothing in this class adds to the set, and it is
     * never cleared after a submit.
     */
    private HashSet<String> pendingPostIds = new HashSet<String>();
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * AppController. That thread must therefore have one, such as the main thread.
     */
    private Handler handler = new DelayedStartHandler();

    /**
     * Null until startSession runs. Some callers guard against null and return early; likePost,
     * dislikePost and commentOnPost do not, so they need startSession to have run first.
     */
    private SessionData sessionData;
    private long sessionStartTime;
    private long sessionEndTime;
    private long lastActivityTime;

    /**
     * Set only by startLightboxTimer and read by accumulateLightboxTime. It stays 0 until the
     * timer is first started.
     */
    private long lightboxStartTime;

    /**
     * Ids already counted in sessionData.secretsRead this session. The set keeps a post that is
     * read twice from being counted twice.
     */
    private HashSet<String> readSecretIds;

    /**
     * Same deduplication as readSecretIds, but for sessionData.unreadSecretsRead.
     */
    private HashSet<String> unreadSecretIds;

    /**
     * Handles the one-shot message the constructor posts. Only what == 1 has an action; any other
     * message is ignored.
     */
    class DelayedStartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    submitPendingPostIds();
                    break;
            }
        }
    }

    /**
     * Binds the service, then schedules a pending-read submit. Requests sent before the binding
     * completes are handed to serviceConnection.queueAndExecute like any other.
     */
    private AppController(Context context) {
        this.context = context;
        this.analytics = AnalyticsTracker.getInstance(context);

        serviceConnection = new SlyServiceConnection(context, this);
        bindService();

        // Fires submitPendingPostIds once, 5000 ms after construction, on the handler's thread. If
        // the set is still empty then, nothing is sent.
        handler.sendMessageDelayed(Message.obtain(handler, 1), 5000);
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not already running. serviceBound is set as
     * soon as bindService is called, not when the connection is actually established.
     */
    void bindService() {
        context.bindService(new Intent(context, SlyService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Stores the application context rather than the caller's context, so a finishing Activity is
     * not kept alive by the singleton. After the first call, the context argument is ignored.
     */
    public static AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adding a listener that is already present has no effect, so each listener is called at most
     * once per response.
     */
    public void addListener(ApiResponseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ApiResponseListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Adds to the same list as addListener. Session listeners get every response, not just
     * session-related ones.
     */
    public void registerSessionListener(ApiResponseListener listener) {
        addListener(listener);
    }

    public void addLocalDataListener(LocalDataUpdatesListener listener) {
        if (!localDataListeners.contains(listener)) {
            localDataListeners.add(listener);
        }
    }

    public void removeLocalDataListener(LocalDataUpdatesListener listener) {
        if (localDataListeners.contains(listener)) {
            localDataListeners.remove(listener);
        }
    }

    /**
     * Cancels the system notification whose id equals status, then clears the stored preference
     * that backs it. Statuses other than 1, 2, 3 and 13131 only cancel the notification and leave
     * the editor uncommitted.
     */
    @SuppressLint("CommitPrefEdits")
    public void dismissNotification(int status) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(status);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (status) {
            case 1:
                editor.putString("pref_notif_stream_only", null).commit();
                break;
            case 2:
                editor.putString("pref_notif_secret_or_stream", null).commit();
                break;
            case 3:
            case 13131:
                // This putInt has no commit of its own. It is saved by the commit on the next
                // line, which applies both edits together.
                editor.putInt("pref_notif_unread_count_badge", 0);
                editor.putString("pref_notif_secret_or_notifs", null).commit();
                break;
        }
    }

    /**
     * Just an alias of fetchClientInfo, with the same request and the same reply.
     */
    public String refreshClientInfo() {
        return fetchClientInfo();
    }

    /**
     * The response comes back under code 65 as onSessionLoaded; code 48 (login) answers as onSuccess.
     */
    public String fetchClientInfo() {
        Bundle bundle = new Bundle();
        // Attaches the current location from LocationTracker. The request body is built only from
        // it.
        bundle.putParcelable("e_client_loc",
                             LocationTracker.getInstance(context).getClientLocation(
                                 true));
        return sendRequest(SlyService.ACTION_CODE_LIST_ALL_SPACES, bundle);
    }

    /**
     * Records analytics and bumps the session counter before the request is sent. The counter
     * rises even if the server later rejects the like; that failure shows up only as the "Love
     * Thought Failed" event in handleServiceResponse.
     */
    public String likePost(StreamItem post) {
        analytics.trackEvent("Love Thought");

        Adjust.trackEvent("rmr9h4");
        // Throws NullPointerException if startSession has not run, because sessionData is still
        // null.
        sessionData.secretsLoved++;

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_post", post);

        return sendRequest(SlyService.ACTION_CODE_LIKE, bundle);
    }

    public String dislikePost(StreamItem post) {
        Adjust.trackEvent("nggyuv");
        // Like likePost, this needs a started session, or it throws NullPointerException.
        sessionData.secretsDisLiked++;

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_post", post);

        return sendRequest(SlyService.ACTION_CODE_DISLIKE, bundle);
    }

    public String unlikePost(StreamItem post) {
        analytics.trackEvent("Unlove Thought");

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_post", post);

        return sendRequest(SlyService.ACTION_CODE_UNLIKE, bundle);
    }

    /**
     * Updates the cached comment first and notifies local listeners (type 5) so the UI can react
     * at once. The server's answer arrives later as onCommentLiked.
     */
    public String likeComment(String streamId, SecretComment comment) {
        Adjust.trackEvent("i1qbdm");
        SecretCache.likeComment(streamId, comment);
        notifyCommentListeners(5);

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_comment", comment);

        return sendRequest(SlyService.ACTION_CODE_LIKE_COMMENT, bundle);
    }

    public String unlikeComment(String streamId, SecretComment comment) {
        // Type 6 notifies onCommentUnlikedLocally. Unlike likeComment, no Adjust event is sent
        // here.
        SecretCache.unlikeComment(streamId, comment);
        notifyCommentListeners(6);

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_comment", comment);

        return sendRequest(SlyService.ACTION_CODE_UNLIKE_COMMENT, bundle);
    }

    /**
     * Deletes from the cache and notifies local listeners (type 7, which also logs "Delete
     * Comment") before the server request. The UI therefore drops the comment even if the server
     * call later fails.
     */
    public String deleteComment(String streamId, SecretComment comment) {
        SecretCache.deleteComment(streamId, comment);
        notifyCommentListeners(7);

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_comment", comment);

        return sendRequest(SlyService.ACTION_CODE_DELETE_COMMENT, bundle);
    }

    public String reportComment(SecretComment comment, String source) {
        // The source argument is logged under the "StreamId" property. Only the comment itself
        // goes into the request bundle.
        analytics.trackStringProperty("Report Comment", "StreamId",
                                      source);

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_comment", comment);

        return sendRequest(SlyService.ACTION_CODE_REPORT_COMMENT, bundle);
    }

    /**
     * Sends both the post id and the chat session id. Its reply is handled together with other
     * reports as onReportSent.
     */
    public String reportChat(String secretId, String sessionId) {
        analytics.trackEvent("Chat Report");

        Bundle bundle = new Bundle();
        bundle.putString("e_secret_id", secretId);
        bundle.putString("e_session_id", sessionId);

        return sendRequest(SlyService.ACTION_CODE_REPORT_CHAT, bundle);
    }

    /**
     * The reply to this request reaches listeners as onSignupResult, since the response switch
     * maps ACTION_CODE_LEAVE_CHAT there.
     */
    public String muteChat(String sessionId) {
        analytics.trackEvent("Chat Mute");

        Bundle bundle = new Bundle();
        bundle.putString("e_session_id", sessionId);

        return sendRequest(SlyService.ACTION_CODE_LEAVE_CHAT, bundle);
    }

    /**
     * Answered in handleServiceResponse by onTitleUpdated, which carries the reply's "e_message".
     */
    public String hideSecretFromStream(String stream, String secretId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_stream_id", stream);
        bundle.putString("e_secret_id", secretId);
        return sendRequest(SlyService.ACTION_CODE_DISMISS_SECRET, bundle);
    }

    /**
     * Each of the following post actions sends only "e_post_id" (reportPostContent adds a reason).
     * Each is answered by its own listener callback: hidePost by onPostHidden, sharePost by
     * onImageReady, flagPost by onPostFlagged, blockPost by onPostBlocked.
     */
    public String hidePost(String postId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", postId);
        return sendRequest(SlyService.ACTION_CODE_BLOCK_POST_AUTHOR, bundle);
    }

    public String reportPostContent(String postId, String reason) {
        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", postId);
        bundle.putString("e_content_reason", reason);
        return sendRequest(SlyService.ACTION_CODE_REPORT_CONTENT, bundle);
    }

    public String sharePost(String postId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", postId);
        return sendRequest(SlyService.ACTION_CODE_DOWNLOAD_IMAGE, bundle);
    }

    public String flagPost(String postId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", postId);
        return sendRequest(SlyService.ACTION_CODE_SUBSCRIBE, bundle);
    }

    public String blockPost(String postId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", postId);
        return sendRequest(SlyService.ACTION_CODE_UNSUBSCRIBE, bundle);
    }

    /**
     * Increments the cached post's commentCount before the request goes out, so screens reading
     * SecretCache show the new count at once. The bundle still carries the caller's post, not the
     * cached copy.
     */
    public String commentOnPost(StreamItem post, String text) {
        Adjust.trackEvent("b8wngx");

        // SecretCache.getPost returns a type that must be cast to StreamItem. The post must
        // already be cached, because the increment dereferences the result.
        StreamItem p = (StreamItem) SecretCache.getPost(post.id);
        p.commentCount++;

        // Needs a started session, or sessionData is null here.
        sessionData.commentsMade++;

        Bundle bundle = new Bundle();
        bundle.putParcelable("e_post", post);
        bundle.putString("e_message", text);

        return sendRequest(SlyService.ACTION_CODE_COMMENT, bundle);
    }

    /**
     * Adds the post to the cache as pending before sending it. The reply comes back as
     * onPostSubmitted, carrying the pending post together with the invite and rate-dialog flags.
     */
    public String postSecret(String streamId, PendingSecretPost post) {
        Adjust.trackEvent("fccvux");

        Bundle bundle = new Bundle();

        SecretCache.addPendingSecret(streamId, post);

        bundle.putParcelable("e_post", post);
        return sendRequest(SlyService.ACTION_CODE_POST, bundle);
    }

    /**
     * order travels under the key "e_group". The reply is delivered as onPostLoaded with both the
     * post and the requested id.
     */
    public String fetchComments(String streamId, boolean markRead, int order, ClientLocation clientLoc) {
        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", streamId);
        bundle.putBoolean("e_mark_read", markRead);
        bundle.putInt("e_group", order);
        bundle.putParcelable("e_client_loc", clientLoc);

        return sendRequest(SlyService.ACTION_CODE_GET_POST, bundle);
    }

    public String deleteSecret(String postId, String streamId) {
        analytics.trackStringProperty("Delete Secret", "StreamId",
                                      streamId);

        Bundle bundle = new Bundle();
        bundle.putString("e_post_id", postId);
        return sendRequest(SlyService.ACTION_CODE_DELETE_POST_REMOTELY, bundle);
    }

    /**
     * Sends an empty bundle under ACTION_CODE_DELETE_ALL_DATA. It is also called from the logout
     * branch of handleServiceResponse.
     */
    public String fetchNotifications() {
        return sendRequest(SlyService.ACTION_CODE_DELETE_ALL_DATA, new Bundle());
    }

    public String tickleDevice(String pushToken, ClientLocation clientLoc, String matchedLang, String preferredLang,
                               String deviceId) {
        analytics.trackEvent("Tickle");
        Bundle bundle = new Bundle();
        bundle.putString("e_apns", pushToken);
        bundle.putParcelable("e_client_loc", clientLoc);

        bundle.putString("e_matched_lang", matchedLang);
        bundle.putString("e_preferred_lang", preferredLang);

        bundle.putString("e_device_id", deviceId);

        return sendRequest(SlyService.ACTION_CODE_TICKLE, bundle);
    }

    /**
     * Clears the local counters first, so badges reset even before the server confirms. The
     * confirmation arrives as onNotificationsMarked.
     */
    public String markNotificationsRead(Context context) {
        clearNotificationCounters(context);
        return sendRequest(SlyService.ACTION_CODE_MARK_NOTIFICATIONS_READ, new Bundle());
    }

    /**
     * Uses the context argument rather than the stored one. Each preference is written with its
     * own synchronous commit.
     */
    public void clearNotificationCounters(Context context) {
        SecretCache.markAllNotificationsRead();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                         .putInt("pref_notif_unread_count_server", 0).commit();

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                         .putInt("pref_notif_pending", 0).commit();
    }

    public void markChatsRead() {
        SecretCache.markChatsRead();
    }

    /**
     * Returns null and sends nothing when no ids are pending. Otherwise it returns the result of
     * sendRequest.
     */
    public String submitPendingPostIds() {
        if (pendingPostIds.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArray("e_post_ids", pendingPostIds.toArray(
                new String[pendingPostIds.size()]));
            return sendRequest(SlyService.ACTION_CODE_MARK_POSTS_READ, bundle);
        }
        return null;
    }

    /**
     * epochTime and signupDone are sent as "e_start_time" and "e_sign_up". The reply's
     * "e_status_id" reaches listeners through onStatusUpdated.
     */
    public String fetchSecretsSince(long epochTime, boolean signupDone) {
        Bundle bundle = new Bundle();
        bundle.putLong("e_start_time", epochTime);
        bundle.putBoolean("e_sign_up", signupDone);
        return sendRequest(SlyService.ACTION_CODE_COLLECT_AND_SEND_CONTACTS, bundle);
    }

    /**
     * prevLang goes under "e_preferred_lang" and friendId under "e_source". The reply is delivered
     * as onLoginResult, and a 200 status also logs an analytics event.
     */
    public String loginUser(String token, String user, boolean shouldConnect, long expires, String prevLang,
                            String phoneRegion, String friendId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_token", token);
        bundle.putString("e_user", user);
        bundle.putBoolean("e_connect", shouldConnect);
        bundle.putLong("e_expiry", expires);
        bundle.putString("e_preferred_lang", prevLang);
        bundle.putString("e_phone_region", phoneRegion);
        bundle.putString("e_source", friendId);

        return sendRequest(SlyService.ACTION_CODE_FACEBOOK_LOGIN, bundle);
    }

    public String syncContacts() {
        return sendRequest(SlyService.ACTION_SYNC_CONTACTS, new Bundle());
    }

    /**
     * The server's answer comes back as onSecretPosted. It carries warning text, button labels, a
     * prevent-posting flag and a space list, so the UI can decide whether the post goes ahead.
     */
    public String checkPostWarnings(PendingSecretPost post) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("e_post", post);
        return sendRequest(SlyService.ACTION_POST_WARNING, bundle);
    }

    /**
     * Clears the space's "new" state in SecretCache before the request is even queued.
     */
    public String fetchSpace(String city) {
        Logger.logVerbose("AppController", "fetching space " + city);

        SecretCache.clearNew(city);

        Bundle bundle = new Bundle();
        bundle.putString("e_space_id", city);
        LocationTracker locationTracker = LocationTracker.getInstance(context);
        bundle.putParcelable("e_client_loc", locationTracker.getClientLocation(true));
        return sendRequest(SlyService.ACTION_CODE_OPEN_SPACE, bundle);
    }

    /**
     * Just an alias of fetchStream.
     */
    public String openStream(String streamId) {
        return fetchStream(streamId);
    }

    /**
     * The reply is dispatched as onSpaceFetched, using the "e_space_id" read from the response
     * bundle.
     */
    public String fetchStream(String streamId) {
        Logger.logVerbose("AppController", "fetching stream " + streamId);

        Bundle bundle = new Bundle();
        bundle.putString("e_stream_id", streamId);
        LocationTracker locationTracker = LocationTracker.getInstance(context);
        bundle.putParcelable("e_client_loc", locationTracker.getClientLocation(true));
        return sendRequest(SlyService.ACTION_CODE_FETCH_STREAMS, bundle);
    }

    /**
     * Lists the spaces for the current location (48); the reply, onSuccess, says whether the
     * server still knows this user.
     */
    public String login() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("e_client_loc", LocationTracker.getInstance(context).getClientLocation(true));
        return sendRequest(SlyService.ACTION_CODE_GET_ALL_STREAMS, bundle);
    }

    /**
     * The reply is delivered through onError, with the "e_user" value from the response.
     */
    public String sendHello(String username) {
        Bundle bundle = new Bundle();
        LocationTracker locationTracker = LocationTracker.getInstance(context);
        ClientLocation clientLoc = locationTracker.getClientLocation(true);

        bundle.putString("e_user", username);
        bundle.putParcelable("e_client_loc", clientLoc);

        return sendRequest(SlyService.ACTION_CODE_HELLO, bundle);
    }

    /**
     * The chat text goes under "e_comment" and messageUid under "e_socket_id". The reply arrives
     * as onShareLinkReady with a session id.
     */
    public String sendComment(String streamId, String chatText, String messageUid) {
        Bundle bundle = new Bundle();
        bundle.putString("e_secret_id", streamId);
        bundle.putString("e_socket_id", messageUid);
        bundle.putString("e_comment", chatText);

        return sendRequest(SlyService.ACTION_SHOW_CHAT, bundle);
    }

    public String setSessionViewed(String sessionId, String socketId, boolean shouldView) {
        Bundle bundle = new Bundle();
        bundle.putString("e_session_id", sessionId);
        bundle.putString("e_socket_id", socketId);
        bundle.putBoolean("e_view", shouldView);
        return sendRequest(SlyService.ACTION_CODE_OPEN_CHAT, bundle);
    }

    /**
     * The file Uri is passed as a Parcelable under "e_filename" and may be null for text-only
     * messages, since Bundle accepts null values.
     */
    public String sendChatMessage(String sessionId, String message, Uri filePath, String secretId) {
        analytics.trackEvent("Chat Send Message");

        Bundle bundle = new Bundle();
        bundle.putString("e_session_id", sessionId);
        bundle.putString("e_message", message);
        bundle.putParcelable("e_filename", filePath);
        bundle.putString("e_secret_id", secretId);

        return sendRequest(SlyService.ACTION_SEND_MESSAGE, bundle);
    }

    /**
     * Answered by onTokenReceived with the "e_session_id" from the reply.
     */
    public String fetchChatMessages(String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_session_id", sessionId);

        return sendRequest(SlyService.ACTION_SCREENSHOT_DETECTED, bundle);
    }

    public String stopTyping(String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_session_id", sessionId);
        return sendRequest(SlyService.ACTION_CODE_TYPING, bundle);
    }

    public String joinChatSocket(String sessionId, String token, String socketId) {
        Bundle bundle = new Bundle();
        bundle.putString("e_session_id", sessionId);
        bundle.putString("e_token", token);
        bundle.putString("e_socket_id", socketId);
        return sendRequest(SlyService.ACTION_CODE_CHAT_SEEN_IMAGE, bundle);
    }

    /**
     * Passes a null bundle, which sendRequest replaces with an empty one.
     */
    public String fetchChatSessions() {
        return sendRequest(SlyService.ACTION_CODE_GET_ALL_CHATS, null);
    }

    /**
     * A number starting with "+" is sent as is. Any other number is first canonicalized by
     * PhoneUtils using this context. requestCall and verifyCode do the same.
     */
    public String requestVerification(String phone, String source) {
        Bundle bundle = new Bundle();

        // A null phone throws NullPointerException here, before any analytics or request.
        phone = (!phone.startsWith("+")) ? PhoneUtils.canonicalizePhone(phone, context) : phone;

        analytics.trackStringProperty("Add Phone Number", "Source",
                                      source);

        bundle.putString("e_phone", phone);
        bundle.putString("e_source", source);
        return sendRequest(SlyService.ACTION_CODE_REQUEST_PHONE_VERIFICATION, bundle);
    }

    /**
     * Only failures are logged for this request. The response branch logs "Call Me Instead Failed"
     * when the status is not 200, then calls onCallRequested either way.
     */
    public String requestCall(String phone, String source) {
        analytics.trackStringProperty("Call Me Instead Pressed",
                                      "Source", source);

        Bundle bundle = new Bundle();
        phone = (!phone.startsWith("+")) ? PhoneUtils.canonicalizePhone(phone, context) : phone;
        bundle.putString("e_phone", phone);
        bundle.putString("e_source", source);
        return sendRequest(SlyService.ACTION_CODE_REQUEST_PHONE_VERIFICATION_CALL, bundle);
    }

    /**
     * The reply logs success or failure by status 200, always fires an Adjust event, and then
     * calls onApiResult.
     */
    public String verifyCode(String phone, String code, String source) {
        analytics.trackStringProperty("Enter Code", "Source", source);

        Bundle bundle = new Bundle();
        phone = (!phone.startsWith("+")) ? PhoneUtils.canonicalizePhone(phone, context) : phone;
        bundle.putString("e_phone", phone);
        bundle.putString("e_code", code);
        bundle.putString("e_source", source);
        return sendRequest(SlyService.ACTION_CODE_SEND_PHONE_VERIFICATION, bundle);
    }

    // The older screens' requests (sign-up 37, login 38, add phone 41, add email 42, promo actions
    // 30/31), with the bundle keys the service reads for those codes.
    public String signUp(String email, String phone, String password, ClientLocation clientLocation,
                         String preferredLang, String deviceCountryCode) {
        Bundle bundle = new Bundle();
        bundle.putString("e_email", email);
        bundle.putString("e_phone", phone);
        bundle.putString("e_password", password);
        bundle.putParcelable("e_client_loc", clientLocation);
        bundle.putString("e_phone_region", deviceCountryCode);
        bundle.putString("e_preferred_lang", preferredLang);
        return sendRequest(SlyService.ACTION_CODE_SIGNUP, bundle);
    }

    /**
     * userName is sent under "e_email". The reply is delivered as onUnrecognizedIdChecked with the
     * "e_unrecog_id" flag, which defaults to false.
     */
    public String logIn(String userName, String password, ClientLocation clientLocation, String preferredLang,
                        String deviceCountryCode) {
        Bundle bundle = new Bundle();
        bundle.putString("e_email", userName);
        bundle.putString("e_password", password);
        bundle.putParcelable("e_client_loc", clientLocation);
        bundle.putString("e_phone_region", deviceCountryCode);
        bundle.putString("e_preferred_lang", preferredLang);
        return sendRequest(SlyService.ACTION_CODE_LOGIN, bundle);
    }

    /**
     * checkPhone and checkEmail share one reply callback, onSyncDone.
     */
    public String checkPhone(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("e_phone", phone);
        return sendRequest(SlyService.ACTION_ADD_PHONE_NUMBER, bundle);
    }

    public String checkEmail(String email) {
        Bundle bundle = new Bundle();
        bundle.putString("e_email", email);
        return sendRequest(SlyService.ACTION_ADD_EMAIL, bundle);
    }

    /**
     * The reply echoes the action type and promo back as onPromoActionStarted; undoPromoAction's
     * reply comes back as onPromoActionCompleted.
     */
    public String performPromoAction(String action, Promo promo) {
        Bundle bundle = new Bundle();
        bundle.putString("e_action_type", action);
        bundle.putParcelable("e_promo", promo);
        return sendRequest(SlyService.ACTION_CODE_RESEND_PHONE_VERIFICATION, bundle);
    }

    public String undoPromoAction(String action, Promo promo) {
        Bundle bundle = new Bundle();
        bundle.putString("e_action_type", action);
        bundle.putParcelable("e_promo", promo);
        return sendRequest(SlyService.ACTION_CODE_RESEND_EMAIL_VERIFICATION, bundle);
    }

    /**
     * The single point where every request method hands work to the service. A null bundle becomes
     * an empty one so the service always gets a Bundle, and the String from queueAndExecute is
     * returned unchanged.
     */
    public String sendRequest(int id, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        return serviceConnection.queueAndExecute(id, bundle);
    }

    /**
     * Called with 5, 6 or 7 by the comment methods above. Any other type does nothing.
     */
    private void notifyCommentListeners(int type) {
        // Iterating over a copy lets a listener add or remove itself during its callback without a
        // ConcurrentModificationException.
        ArrayList<LocalDataUpdatesListener> listeners = new ArrayList<LocalDataUpdatesListener>(localDataListeners);
        switch (type) {
            case 5:
                analytics.trackEvent("Love Comment");
                for (LocalDataUpdatesListener listener : listeners) {
                    listener.onCommentLikedLocally();
                }
                break;
            case 6:
                for (LocalDataUpdatesListener listener : listeners) {
                    listener.onCommentUnlikedLocally();
                }
                break;
            case 7:
                analytics.trackEvent("Delete Comment");
                for (LocalDataUpdatesListener listener : listeners) {
                    listener.onCommentDeletedLocally();
                }
                break;
        }
    }

    // Dispatches a finished service request, identified by its request code, to the registered listeners.
    @Override
    public void handleServiceResponse(int request, int statusCode, String errorMessage, Bundle bundle) {
        // A snapshot of the listeners, taken for the same reason as in notifyCommentListeners. A
        // listener removed during dispatch still receives this response.
        List<ApiResponseListener> tmpListeners = new ArrayList<ApiResponseListener>(listeners);
        Logger.logDebug("AppController", "Handling response for " + request);
        // Request codes with no case here are ignored. Most branches read the reply bundle
        // directly, so the service must supply a non-null bundle for them; LIKE and UNLIKE only
        // log failures and never touch it.
        switch (request) {
            case SlyService.ACTION_CODE_FETCH_STREAMS:
                String spaceId = bundle.getString("e_space_id", null);
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSpaceFetched(statusCode, errorMessage, spaceId);
                }
                break;
            case SlyService.ACTION_CODE_LIKE:
                // The outcome of a like is only logged on failure. No listener is told, because
                // the counter and UI were already updated when the request was sent.
                if (statusCode != 200) {
                    analytics.trackEvent("Love Thought Failed");
                }
                break;
            case SlyService.ACTION_CODE_UNLIKE:
                if (statusCode != 200) {
                    analytics.trackEvent("Unlove Thought Failed");
                }
                break;
            case SlyService.ACTION_CODE_LIKE_COMMENT:
                SecretComment comment = bundle.getParcelable("e_comment");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCommentLiked(statusCode, errorMessage, comment);
                }
                break;
            case SlyService.ACTION_CODE_UNLIKE_COMMENT:
                comment = bundle.getParcelable("e_comment");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCommentUnliked(statusCode, errorMessage, comment);
                }
                break;
            case SlyService.ACTION_CODE_DELETE_COMMENT:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCommentDeleted(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_PULL_BOTTOM_FEED:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onRequestDone(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_COMMENT:
                comment = bundle.getParcelable("e_comment");
                String alert = bundle.getString("e_title");
                String message = bundle.getString("e_message");
                StreamItem postJson = bundle.getParcelable("e_post");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCommentPostResult(statusCode, errorMessage, comment, postJson, alert, message);
                }
                break;
            case SlyService.ACTION_CODE_POST:
                PendingSecretPost pendingPost = bundle.getParcelable("e_post");
                boolean shouldInviteFriends = bundle.getBoolean("e_should_invite_friends");
                boolean shouldRate = bundle.getBoolean("e_should_show_rate_dialog");
                RateAppCopy rateAppCopy = bundle.getParcelable("e_rate_copy");

                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPostSubmitted(statusCode, errorMessage, pendingPost, shouldInviteFriends, shouldRate,
                                            rateAppCopy);
                }
                break;
            case SlyService.ACTION_CODE_PULL_NOTIFICATIONS:
                ArrayList notifications = bundle.getParcelableArrayList("e_notifs");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onNotificationsLoaded(statusCode, errorMessage, notifications);
                }
                break;
            case SlyService.ACTION_CODE_GET_POST:
                String postId = bundle.getString("e_post_id");
                StreamItem post = bundle.getParcelable("e_post");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPostLoaded(statusCode, errorMessage, post, postId);
                }
                break;
            case SlyService.ACTION_CODE_AUTH:
                SecretUser profile = bundle.getParcelable("e_user");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onUserProfile(statusCode, errorMessage, profile);
                }
                break;
            case SlyService.ACTION_CODE_TICKLE:
                String karma = bundle.getString("e_karma");
                Popup popup = bundle.getParcelable("e_popup");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onKarmaUpdated(statusCode, popup, karma);
                }
                break;
            case SlyService.ACTION_CODE_REPORT_COMMENT:
            case SlyService.ACTION_CODE_REPORT_CONTENT:
            case SlyService.ACTION_CODE_REPORT_CHAT:
                String reportMessage = bundle.getString("e_message");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onReportSent(statusCode, errorMessage, reportMessage);
                }
                break;
            case SlyService.ACTION_CODE_MARK_NOTIFICATIONS_READ:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onNotificationsMarked(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_DELETE_POST_REMOTELY:
                postId = bundle.getString("e_post_id");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSecretDeleted(statusCode, errorMessage, postId);
                }
                break;
            case SlyService.ACTION_CODE_RELOAD_PROMO:
                Promo promos = bundle.getParcelable("e_promos");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPromosReceived(statusCode, errorMessage, promos);
                }
                break;
            case SlyService.ACTION_CODE_BLOCK_AUTHOR:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onNotificationsCleared(statusCode);
                }
                break;
            case SlyService.ACTION_CODE_UNLINK:
                int count = bundle.getInt("e_count");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCountLoaded(statusCode, count);
                }
                break;
            case SlyService.ACTION_CODE_LOGOUT:
                // Order matters: the session is logged out and a follow-up request is queued
                // first. Then every default shared preference is wiped, including notification
                // counters, before listeners learn of the logout.
                SessionManager.getInstance(context).logout();
                fetchNotifications();
                PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onLoggedOut(statusCode);
                }
                break;
            case SlyService.ACTION_CODE_COLLECT_AND_SEND_CONTACTS:
                String feedback = bundle.getString("e_status_id");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onStatusUpdated(statusCode, feedback);
                }
                break;
            case SlyService.ACTION_CODE_STREAM_READY:
                boolean countComplete = bundle.getBoolean("e_count_complete");
                boolean friendsStreamReady = bundle.getBoolean("e_stream_ready");
                int numFriends = bundle.getInt("e_num_friends");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onFriendsCounted(statusCode, countComplete, friendsStreamReady, numFriends);
                }
                break;
            case SlyService.ACTION_CODE_RESEND_PHONE_VERIFICATION:
                String actionType = bundle.getString("e_action_type");
                Promo p = bundle.getParcelable("e_promo");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPromoActionStarted(statusCode, actionType, p);
                }
                break;
            case SlyService.ACTION_CODE_RESEND_EMAIL_VERIFICATION:
                actionType = bundle.getString("e_action_type");
                p = bundle.getParcelable("e_promo");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPromoActionCompleted(statusCode, actionType, p);
                }
                break;
            case SlyService.ACTION_CODE_BLOCK_POST_AUTHOR:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPostHidden(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_SUBSCRIBE:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPostFlagged(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_UNSUBSCRIBE:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onPostBlocked(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_SIGNUP:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSignUpFinished(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_LOGIN:
                // A missing "e_unrecog_id" counts as false, meaning the id is treated as
                // recognized.
                boolean unrecognizedId = bundle.getBoolean("e_unrecog_id", false);
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onUnrecognizedIdChecked(statusCode, errorMessage, unrecognizedId);
                }
                break;
            case SlyService.ACTION_CODE_FORGOT_PASSWORD:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSignal(statusCode);
                }
                break;
            case SlyService.ACTION_CODE_FACEBOOK_LOGIN:
                unrecognizedId = bundle.getBoolean("e_unrecog_id", false);
                String phone = bundle.getString("e_phone", null);
                String source = bundle.getString("e_source", null);

                // Only a 200 status logs the completion event, while listeners are notified for
                // every status.
                if (statusCode == 200) {
                    analytics.trackEvent("Connect Facebook Complete");
                }

                for (ApiResponseListener listener : tmpListeners) {
                    listener.onLoginResult(statusCode, errorMessage, unrecognizedId, phone, source);
                }
                break;
            case SlyService.ACTION_ADD_PHONE_NUMBER:
            case SlyService.ACTION_ADD_EMAIL:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSyncDone(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_SYNC_CONTACTS:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSyncComplete(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_POST_WARNING:
                String title = bundle.getString("e_title");
                String mes = bundle.getString("e_message");
                String proceedButton = bundle.getString("e_proceed_button");
                String cancelButton = bundle.getString("e_cancel_button");
                String warningId = bundle.getString("e_warning_id");
                boolean pp = bundle.getBoolean("e_prevent_posting");
                // The cast requires the service to store a Space[] under "e_spaces". A plain
                // Parcelable[] would throw ClassCastException here.
                Space[] sl = (Space[]) bundle.getParcelableArray("e_spaces");
                PendingSecretPost ps = bundle.getParcelable("e_post");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSecretPosted(statusCode, errorMessage, title, mes, pp, proceedButton, cancelButton,
                                           warningId, sl, ps);
                }
                break;
            case SlyService.ACTION_IMAGE_SEARCH:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onFetchedDone(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_GET_ALL_STREAMS:
                // logout defaults to false when the reply lacks "e_logged_out". The same default
                // applies in the LIST_ALL_SPACES branch below, which differs only in calling
                // onSessionLoaded.
                boolean logout = bundle.getBoolean("e_logged_out", false);
                String fn = bundle.getString("e_filename");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSuccess(statusCode, errorMessage, logout, fn);
                }
                break;
            case SlyService.ACTION_CODE_LIST_ALL_SPACES:
                logout = bundle.getBoolean("e_logged_out", false);
                fn = bundle.getString("e_filename");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSessionLoaded(statusCode, errorMessage, logout, fn);
                }
                break;
            case SlyService.ACTION_CODE_HELLO:
                String userId = bundle.getString("e_user");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onError(statusCode, userId);
                }
                break;
            case SlyService.ACTION_SHOW_CHAT:
                String sessionId = bundle.getString("e_session_id");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onShareLinkReady(statusCode, errorMessage, sessionId);
                }
                break;
            case SlyService.ACTION_CODE_REQUEST_PHONE_VERIFICATION:
                source = bundle.getString("e_source");
                // Analytics splits success from failure on status 200. For example, a 400 reply
                // logs "Add Phone Number Failed" with the original source, and listeners are
                // notified either way.
                if (statusCode == 200) {
                    analytics.trackStringProperty("Add Phone Number Success",
                                                  "Source", source);
                } else {
                    analytics.trackStringProperty("Add Phone Number Failed",
                                                  "Source", source);
                }
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCodeRequested(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_SEND_PHONE_VERIFICATION:
                source = bundle.getString("e_source");
                if (statusCode == 200) {
                    analytics.trackStringProperty("Enter Code Success",
                                                  "Source", source);
                } else {
                    analytics.trackStringProperty("Enter Code Failure",
                                                  "Source", source);
                }
                // Fires on every verification reply, whether it succeeded or failed.
                Adjust.trackEvent("hw6k2t");

                for (ApiResponseListener listener : tmpListeners) {
                    listener.onApiResult(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_LEAVE_CHAT:
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onSignupResult(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_REQUEST_PHONE_VERIFICATION_CALL:
                if (statusCode != 200) {
                    source = bundle.getString("e_source");
                    analytics.trackStringProperty("Call Me Instead Failed",
                                                  "Source", source);
                }
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onCallRequested(statusCode, errorMessage);
                }
                break;
            case SlyService.ACTION_CODE_DOWNLOAD_IMAGE:
                fn = bundle.getString("e_filename");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onImageReady(statusCode, errorMessage, fn);
                }
                break;
            case SlyService.ACTION_SCREENSHOT_DETECTED:
                sessionId = bundle.getString("e_session_id");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onTokenReceived(statusCode, errorMessage, sessionId);
                }
                break;
            case SlyService.ACTION_CODE_DISMISS_SECRET:
                message = bundle.getString("e_message");
                for (ApiResponseListener listener : tmpListeners) {
                    listener.onTitleUpdated(statusCode, errorMessage, message);
                }
                break;
        }
    }

    /**
     * Replaces sessionData with a fresh object, so counters from an earlier session are dropped
     * even if endSession was never called. The sets are created on first use and emptied on later
     * calls, so per-session deduplication starts over.
     */
    public void startSession() {
        sessionData = new SessionData();
        sessionStartTime = System.currentTimeMillis();
        lastActivityTime = System.currentTimeMillis();

        if (readSecretIds == null) {
            readSecretIds = new HashSet<String>();
        }

        if (unreadSecretIds == null) {
            unreadSecretIds = new HashSet<String>();
        }

        // Clearing the sets lets a post read in the previous session count again in this one.
        readSecretIds.clear();
        unreadSecretIds.clear();
        analytics.trackEvent("Session Start");
    }

    /**
     * Does nothing before the first startSession. sessionData is not reset here, so calling
     * endSession twice logs "Session End" twice with a growing duration.
     */
    public void endSession(String username) {
        if (sessionData == null) {
            return;
        }
        sessionEndTime = System.currentTimeMillis();

        // For example, a start at 1000 ms and an end at 61000 ms give a sessionDuration of 60000
        // ms.
        sessionData.sessionDuration = sessionEndTime - sessionStartTime;

        analytics.trackWithProperties("Session End", AnalyticsTracker.sessionProperties(sessionData));
    }

    /**
     * Adds the time since the last startLightboxTimer call. The start time is not reset
     * afterwards, so calls should pair with startLightboxTimer. For example, a start at 5000, an
     * accumulate at 8000 (adds 3000) and another at 9000 add 7000 in total.
     */
    public void accumulateLightboxTime() {
        if (sessionData == null) {
            return;
        }
        sessionData.lightboxDuration += System.currentTimeMillis() - lightboxStartTime;
    }

    /**
     * Starts the interval that accumulateLightboxTime measures. It is not tied to a session and
     * works even while sessionData is null.
     */
    public void startLightboxTimer() {
        lightboxStartTime = System.currentTimeMillis();
    }

    /**
     * Counts each post id at most once per session. Before startSession, the call returns early,
     * so reads then are neither recorded nor counted.
     */
    public void markSecretRead(String post) {
        if (sessionData == null) {
            return;
        }
        // The sets are non-null here, because startSession creates them whenever it creates
        // sessionData.
        if (!readSecretIds.contains(post)) {
            readSecretIds.add(post);

            sessionData.secretsRead++;
        }
    }

    /**
     * Mirrors markSecretRead, but uses its own set and counter. The same id can therefore be
     * counted once as read and once as unread.
     */
    public void markSecretUnread(String post) {
        if (sessionData == null) {
            return;
        }
        if (!unreadSecretIds.contains(post)) {
            unreadSecretIds.add(post);

            sessionData.unreadSecretsRead++;
        }
    }
}
