/*
 * Serves as the app-wide front end to SlyService. Each request method packs its arguments into a
 * Bundle under fixed keys and passes it, with a numeric action code, to sendRequest, which
 * forwards it over the connection bound in the constructor. Replies return through onResponse,
 * which switches on the request code and fans results out to session listeners, sometimes saving
 * feed continuation tokens in default SharedPreferences first. Comment edits update SecretCache
 * and local-data listeners before the request goes out. Read post ids are batched and flushed by a
 * delayed handler message, and a group of methods accumulates timings and counters into
 * SessionData.
 */
package ly.secret.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import ly.secret.android.accounts.SlyAccountManager;
import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Post;
import ly.secret.android.model.Promo;
import ly.secret.android.model.RateAppCopy;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.SecretUser;
import ly.secret.android.model.SessionData;
import ly.secret.android.service.SlyService;
import ly.secret.android.service.SlyServiceConnection;
import ly.secret.android.service.SlyServiceConnection$ServiceResponseHandler;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.MixPanel;

/**
 * Implements the connection's response callback, so every service reply given to this object is
 * routed into onResponse.
 */
public class AppController implements SlyServiceConnection$ServiceResponseHandler {
  /**
   * Both listener lists are synchronized wrappers; callbacks iterate over copies made in
   * notifyLocalDataListeners and onResponse, not over these lists directly.
   */
  private final List<AppSessionListener> sessionListeners = Collections.synchronizedList(new ArrayList<AppSessionListener>());
  private final List<LocalDataUpdatesListener> localDataListeners = Collections.synchronizedList(new ArrayList<LocalDataUpdatesListener>());

  /**
   * Start timestamps in milliseconds from System.currentTimeMillis; each is set by a start method
   * and read later to compute an elapsed time that is added to sessionData.
   */
  private long segmentStartTime;
  private long lightboxStartTime;
  private long notificationStartTime;
  private long sessionStartTime;
  private long sessionEndTime;

  private boolean serviceBound;
  private SlyServiceConnection serviceConnection;

  /**
   * Null until startSession runs. Most tracking methods check for null, but loveSecret and
   * postComment dereference it directly, so startSession must be called before either of them.
   */
  private SessionData sessionData;
  private Context context;
  /**
   * Ids waiting to be reported as read. The set collapses duplicates, so a post queued twice is
   * sent once. Ids leave it only when a reply with code 20 echoes them back.
   */
  private HashSet<String> pendingReadPostIds = new HashSet<String>();
  /**
   * Created in the field initializer, which runs before the constructor body, so it already exists
   * when the constructor schedules the first sync.
   */
  private Handler markReadHandler = new AppController$MarkReadPostHandler(this);

  void bindService() {
    // Binding is asynchronous: BIND_AUTO_CREATE starts SlyService if it is not running, and the
    // connection object receives the binder later.
    context.bindService(new Intent(context, SlyService.class),
        serviceConnection, Context.BIND_AUTO_CREATE);
    serviceBound = true;
  }

  private static AppController instance = null;
  /**
   * Creates the single instance lazily on the first call. Only the application context is kept, so
   * passing an Activity does not tie the instance to that Activity's lifetime.
   */
  public static AppController getInstance(Context context) {
    if (instance == null) {
      instance = new AppController(context.getApplicationContext());
    }
    return instance;
  }

  private AppController(Context context) {
    this.context = context;
    // The connection gets this object as its response handler, which is how service replies reach
    // onResponse.
    serviceConnection = new SlyServiceConnection(context, this);
    bindService();

    // Schedules a first read-post sync 5 seconds after creation. If nothing has been queued by
    // then, syncReadPosts sends nothing.
    markReadHandler.sendMessageDelayed(Message.obtain(markReadHandler, 1),
        5000L);
  }

  public void addSessionListener(AppSessionListener listener) {
    // The contains check keeps each listener registered once, so it receives each callback once.
    if (!sessionListeners.contains(listener)) {
      sessionListeners.add(listener);
    }
  }

  public void removeSessionListener(AppSessionListener listener) {
    if (sessionListeners.contains(listener)) {
      sessionListeners.remove(listener);
    }
  }

  /**
   * Same duplicate guard as for session listeners.
   */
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
   * Cancels the system notification with the given id and clears the preference behind it. Ids
   * other than 1, 2 and 3 only cancel the notification.
   */
  public void clearNotification(int notificationId) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(notificationId);
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    switch (notificationId) {
      case 1:
        // Passing null to putString removes the key from the preferences.
        editor.putString("pref_notif_stream_only", null).commit();
        break;
      case 2:
        editor.putString("pref_notif_secret_or_stream", null).commit();
        break;
      case 3:
        // This put is not committed on its own; the commit on the next line uses the same editor,
        // so it persists both the badge reset and the string removal.
        editor.putInt("pref_notif_unread_count_badge", 0);
        editor.putString("pref_notif_secret_or_notifs", null).commit();
        break;
    }
  }
  
  /**
   * Cancels the notification whose id is the post id's hash code, then sends request 25 with post
   * group 3 and the post id. Request 25 has no branch in onResponse.
   */
  public String cancelPostNotification(String postId) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(postId.hashCode());
    
    Bundle extras = new Bundle();
    extras.putInt("e_post_group", 3);
    extras.putString("e_post_id", postId);
    return sendRequest(25, extras);
  }
  
  // Read posts are batched and sent once no new one has been queued for 5 seconds.
  public void queueReadPost(String postId) {
    pendingReadPostIds.add(postId);
    // Dropping the waiting message restarts the 5 second window. Ids queued at 0 s and 3 s are
    // therefore sent together in one sync at about 8 s.
    markReadHandler.removeMessages(1);
    markReadHandler.sendMessageDelayed(Message.obtain(markReadHandler, 1), 
        5000L);
  }
  
  /**
   * Sends a feed refresh as request 1, with the flag stored under e_pull_to_refresh. The reply is
   * handled in onResponse case 1.
   */
  public String pullToRefresh(boolean throwOnError) {
    Bundle extras = new Bundle();
    extras.putBoolean("e_pull_to_refresh", throwOnError);

    return sendRequest(1, extras);
  }

  /**
   * Uses the same request code 1 as pullToRefresh, marked with e_logged_out. The reply's
   * e_logged_out value is passed on to onSessionSynced.
   */
  public String refreshLoggedOut() {
    Bundle extras = new Bundle();
    extras.putBoolean("e_logged_out", true);

    return sendRequest(1, extras);
  }

  /**
   * Reports whether a continuation token is stored for feed type 1 (friend key) or 2 (beyond key);
   * any other type gives false. Tokens are written by onResponse cases 1 and 8. A stored empty
   * string counts as absent.
   */
  public boolean hasContinuation(int feedType) {
    boolean hasContinuation = true;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    switch (feedType) {
      case 1:
        hasContinuation = !Strings.isNullOrEmpty(prefs.getString("FRIEND_CONTINUATION", null));
        break;
      case 2:
        hasContinuation = !Strings.isNullOrEmpty(prefs.getString("BEYOND_CONTINUATION", null));
        break;
      default:
        hasContinuation = false;
        break;
    }

    return hasContinuation;
  }

  /**
   * Requests the next page of feed type 1 or 2 as request 8, passing the stored token and the feed
   * type under e_f_t. Other feed types return null without sending anything. The token passed is
   * null if none was saved.
   */
  public String fetchContinuation(int feedType) {
    String result = null;
    Bundle extras = new Bundle();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    switch (feedType) {
      case 1:
        extras.putString("e_friend_cont_token", prefs.getString("FRIEND_CONTINUATION", null));
        break;
      case 2:
        extras.putString("e_beyond_cont_token", prefs.getString("BEYOND_CONTINUATION", null));
        break;
      default:
        return result;
    }

    extras.putInt("e_f_t", feedType);
    result = sendRequest(8, extras);
    return result;
  }

  public String loveSecret(SecretPost post) {
    // Counts the love in session stats before sending. For request 3, onResponse only acts on
    // failures, which it logs to MixPanel.
    sessionData.secretsLoved++;

    Bundle extras = new Bundle();
    extras.putParcelable("e_post", post);
    return sendRequest(3, extras);
  }

  public String unloveSecret(SecretPost post) {
    Bundle extras = new Bundle();
    extras.putParcelable("e_post", post);
    return sendRequest(4, extras);
  }

  public String addComment(String parentId, SecretComment comment) {
    // The cache and local listeners are updated before the request is sent, so screens show the
    // new comment without waiting for the server. The service reply arrives later as onResponse
    // case 5.
    SecretCache.addComment(parentId, comment);
    notifyLocalDataListeners(5);

    Bundle extras = new Bundle();
    extras.putParcelable("e_comment", comment);
    return sendRequest(5, extras);
  }

  public String deleteComment(String parentId, SecretComment comment) {
    // Same order as addComment: cache, local listeners, then request 6.
    SecretCache.deleteComment(parentId, comment);
    notifyLocalDataListeners(6);

    Bundle extras = new Bundle();
    extras.putParcelable("e_comment", comment);
    return sendRequest(6, extras);
  }

  public String updateComment(String postId, SecretComment comment) {
    // Same order again, with request 7, whose reply reaches listeners through onPostUpdated.
    SecretCache.updateComment(postId, comment);
    notifyLocalDataListeners(7);

    Bundle extras = new Bundle();
    extras.putParcelable("e_comment", comment);
    return sendRequest(7, extras);
  }

  /**
   * The reply to request 17 reaches listeners through onCommentLoved.
   */
  public String loveComment(SecretComment comment) {
    Bundle extras = new Bundle();
    extras.putParcelable("e_comment", comment);
    return sendRequest(17, extras);
  }

  /**
   * Request 22 has no branch in onResponse, so no listener hears its reply.
   */
  public String acknowledgePromo(final Promo promo) {
    Bundle extras = new Bundle();
    extras.putParcelable("e_promos", promo);
    return sendRequest(22, extras);
  }

  /**
   * Request 32 likewise has no branch in onResponse.
   */
  public String reportPost(SecretPost post) {
    Bundle extras = new Bundle();
    extras.putParcelable("e_post", post);
    return sendRequest(32, extras);
  }

  /**
   * The reply to request 23 carries the promo under e_promos and reaches listeners through
   * onPromoShown.
   */
  public String dismissPromo(final Promo promo) {
    Bundle extras = new Bundle();
    extras.putParcelable("e_promos", promo);
    return sendRequest(23, extras);
  }

  /**
   * The reply to request 24 reaches listeners through onRequestFinished.
   */
  public String unloveComment(SecretComment comment) {
    Bundle extras = new Bundle();
    extras.putParcelable("e_comment", comment);
    return sendRequest(24, extras);
  }

  /**
   * The reply to request 34 reaches listeners through onPostHidden.
   */
  public String hidePost(String postId) {
    Bundle extras = new Bundle();
    extras.putString("e_post_id", postId);
    return sendRequest(34, extras);
  }
  
  /**
   * The reply to request 33 is delivered to listeners through onConnectionLost.
   */
  public String flagPost(String postId, String reason) {
    Bundle extras = new Bundle();
    extras.putString("e_post_id", postId);
    extras.putString("e_content_reason", reason);
    return sendRequest(33, extras);
  }

  /**
   * The reply to request 35 reaches listeners through onPostUnhidden.
   */
  public String unhidePost(String postId) {
    Bundle extras = new Bundle();
    extras.putString("e_post_id", postId);
    return sendRequest(35, extras);
  }

  /**
   * The reply to request 36 reaches listeners through onPostDeletionFinished.
   */
  public String deletePost(String postId) {
    Bundle extras = new Bundle();
    extras.putString("e_post_id", postId);
    return sendRequest(36, extras);
  }

  /**
   * Like loveSecret, this increments session stats without a null check before sending request 9.
   * The reply reaches onCommentPosted with the comment and parent post.
   */
  public String postComment(Post post, String message) {
    sessionData.commentsMade++;

    Bundle extras = new Bundle();
    extras.putParcelable("e_post", post);
    extras.putString("e_message", message);
    return sendRequest(9, extras);
  }

  /**
   * Adds the post to the cache's pending posts before sending request 10. The reply reports the
   * invite and rate-dialog flags through onPendingPostSent.
   */
  public String submitPost(PendingSecretPost post, int feedType) {
    SecretCache.addPendingPost(post);

    Bundle extras = new Bundle();
    extras.putParcelable("e_post", post);
    extras.putInt("e_group", feedType);
    return sendRequest(10, extras);
  }

  /**
   * The reply to request 11 passes the e_notifs list to onNotificationsReceived.
   */
  public String fetchNotifications() {
    Bundle extras = new Bundle();
    return sendRequest(11, extras);
  }

  /**
   * isInbox is sent under e_mark_read, and viewerCount under e_f_t. The reply to request 12
   * reaches listeners through onPostShared.
   */
  public String markPostRead(String postId, boolean isInbox, int feedType, int viewerCount) {
    Bundle extras = new Bundle();
    extras.putString("e_post_id", postId);
    extras.putBoolean("e_mark_read", isInbox);
    extras.putInt("e_group", feedType);
    extras.putInt("e_f_t", viewerCount);
    return sendRequest(12, extras);
  }

  /**
   * deviceCountryCode is stored under e_phone_region. The reply to request 37 reaches
   * onSignUpFinished.
   */
  public String signUp(String email, String phone, String password, final ClientLocation clientLocation, String preferredLang, String deviceCountryCode) {
    Bundle extras = new Bundle();
    extras.putString("e_email", email);
    extras.putString("e_phone", phone);
    extras.putString("e_password", password);
    extras.putParcelable("e_client_loc", clientLocation);
    extras.putString("e_phone_region", deviceCountryCode);
    extras.putString("e_preferred_lang", preferredLang);

    return sendRequest(37, extras);
  }

  /**
   * Puts the user name under e_email, the same key signUp uses for the email. The reply to request
   * 38 reaches onSettingChanged with the e_unrecog_id flag.
   */
  public String logIn(String userName, String password, final ClientLocation clientLocation, String preferredLang, String deviceCountryCode) {
    Bundle extras = new Bundle();
    extras.putString("e_email", userName);
    extras.putString("e_password", password);
    extras.putParcelable("e_client_loc", clientLocation);
    extras.putString("e_phone_region", deviceCountryCode);
    extras.putString("e_preferred_lang", preferredLang);

    return sendRequest(38, extras);
  }

  /**
   * The reply to request 39 reaches listeners through onLocationUpdated.
   */
  public String resetPassword(String email) {
    Bundle extras = new Bundle();
    extras.putString("e_email", email);

    return sendRequest(39, extras);
  }

  /**
   * The reply to request 21 passes the post id to onContactsLoaded.
   */
  public String fetchPost(String postId) {
    Bundle extras = new Bundle();
    extras.putString("e_post_id", postId);

    return sendRequest(21, extras);
  }

  /**
   * Request 13 has no branch in onResponse. It is also sent from onResponse case 27.
   */
  public String fetchFriendStream() {
    Bundle extras = new Bundle();
    return sendRequest(13, extras);
  }

  /**
   * The device token goes under e_apns. The reply to request 16 reaches onDeviceRegistered.
   */
  public String registerDevice(String deviceToken, final ClientLocation clientLocation, String matchedLang, String preferredLang, String deviceId) {
    Bundle extras = new Bundle();
    extras.putString("e_apns", deviceToken);
    extras.putParcelable("e_client_loc", clientLocation);
    extras.putString("e_matched_lang", matchedLang);
    extras.putString("e_preferred_lang", preferredLang);
    extras.putString("e_device_id", deviceId);

    return sendRequest(16, extras);
  }

  /**
   * The reply to request 26 passes the e_count value to onCountChanged.
   */
  public String fetchNewPostsCount() {
    Bundle extras = new Bundle();
    return sendRequest(26, extras);
  }

  /**
   * Empties SecretCache before sending request 19, whose reply reaches listeners through
   * onPostFlagged.
   */
  public String refreshExploreFeed() {
    SecretCache.clear();
    Bundle extras = new Bundle();
    return sendRequest(19, extras);
  }

  /**
   * Sends a snapshot of the pending ids as request 20, or returns null without sending when the
   * set is empty. The set is not cleared here. Ids queued after the snapshot, or ids whose sync
   * gets no reply, stay for the next sync.
   */
  public String syncReadPosts() {
    String syncResult = null;
    if (pendingReadPostIds.size() > 0) {
      Bundle extras = new Bundle();
      extras.putStringArray("e_post_ids", pendingReadPostIds.toArray(new String[pendingReadPostIds.size()]));
      syncResult = sendRequest(20, extras);
    }
    
    return syncResult;
  }

  /**
   * This uses the key e_promo, singular, unlike acknowledgePromo and dismissPromo. The reply to
   * request 30 reaches onPromoActionPerformed.
   */
  public String performPromoAction(String action, final Promo promo) {
    Bundle extras = new Bundle();
    extras.putString("e_action_type", action);
    extras.putParcelable("e_promo", promo);
    return sendRequest(30, extras);
  }

  /**
   * The reply to request 31 reaches listeners through onPromoActionUndone.
   */
  public String undoPromoAction(String action, final Promo promo) {
    Bundle extras = new Bundle();
    extras.putString("e_action_type", action);
    extras.putParcelable("e_promo", promo);
    return sendRequest(31, extras);
  }

  /**
   * isBirthdateVerified is sent under e_connect and regionCode under e_source. The reply to
   * request 40 reaches onLinkOpened with the e_unrecog_id flag, phone and source.
   */
  public String logInWithToken(String token, String userName, boolean isBirthdateVerified, long expiration, String preferredLang, String deviceCountryCode, String regionCode) {
    Bundle extras = new Bundle();
    extras.putString("e_token", token);
    extras.putString("e_user", userName);
    extras.putBoolean("e_connect", isBirthdateVerified);
    extras.putLong("e_expiry", expiration);
    extras.putString("e_preferred_lang", preferredLang);
    extras.putString("e_phone_region", deviceCountryCode);
    extras.putString("e_source", regionCode);
    return sendRequest(40, extras);
  }

  /**
   * The reply to request 27 triggers the account-removal branch in onResponse.
   */
  public String confirmToken(String token) {
    Bundle extras = new Bundle();
    extras.putString("e_token", token);
    return sendRequest(27, extras);
  }
  
  /**
   * Phone and email checks (41 and 42) share the onUserFollowed callback.
   */
  public String checkPhone(String phone) {
    Bundle extras = new Bundle();
    extras.putString("e_phone", phone);
    return sendRequest(41, extras);
  }
  
  public String checkEmail(String email) {
    Bundle extras = new Bundle();
    extras.putString("e_email", email);
    return sendRequest(42, extras);
  }
  
  /**
   * The reply to request 43 reaches listeners through onUserUnfollowed.
   */
  public String fetchUserInfo() {
    Bundle extras = new Bundle();
    return sendRequest(43, extras);
  }

  /**
   * Every request method goes through here. A null Bundle is replaced by an empty one, and the
   * string returned by the connection is passed back unchanged.
   */
  public String sendRequest(int actionType, Bundle extras) {
    if (extras == null) {
      extras = new Bundle();
    }

    return serviceConnection.sendRequest(actionType, extras);
  }

  private void notifyLocalDataListeners(int requestCode) {
    // Iterating over a copy lets a listener add or remove listeners during its callback without
    // disturbing the loop over the synchronized list.
    List<LocalDataUpdatesListener> currentListeners = new ArrayList<LocalDataUpdatesListener>(localDataListeners);
    // The codes match the request codes of addComment (5), deleteComment (6) and updateComment
    // (7); any other code notifies nobody.
    switch (requestCode) {
      case 6:
        for (LocalDataUpdatesListener listener : currentListeners) {
          listener.onLocalCommentDeleted();
        }
        break;
      case 5:
        for (LocalDataUpdatesListener listener : currentListeners) {
          listener.onLocalCommentAdded();
        }
        break;
      case 7:
        for (LocalDataUpdatesListener listener : currentListeners) {
          listener.onLocalCommentUpdated();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onResponse(int requestCode, int result, String message, Bundle extras) {
    // A snapshot is taken for the same reason as in notifyLocalDataListeners. Listeners registered
    // during this dispatch miss this response.
    List<AppSessionListener> currentListeners = new ArrayList<AppSessionListener>(sessionListeners);

    Log.d("AppController", "Handling response for " + requestCode);
    // Request codes with no case here, such as 13, 22, 25 and 32, are ignored.
    switch (requestCode) {
      case 1:
        ArrayList<SecretPost> secretPosts = extras.getParcelableArrayList("e_posts");
        ArrayList<Promo> promos = extras.getParcelableArrayList("e_promos");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A token is saved only when the reply carries a non-empty value. A refresh without a
        // token therefore keeps the previous one, and hasContinuation stays true.
        String token = extras.getString("e_friend_cont_token", null);
        if (!TextUtils.isEmpty(token)) {
          editor.putString("FRIEND_CONTINUATION", token);
        }

        token = extras.getString("e_beyond_cont_token", null);
        if (!TextUtils.isEmpty(token)) {
          editor.putString("BEYOND_CONTINUATION", token);
        }
        editor.apply();

        // The counts are reduced to booleans: a beyond count of 3 and a friend count of 0 give
        // true and false. Missing counts default to 0, which gives false.
        int beyondUnreadCount = extras.getInt("e_beyond_new_posts_count", 0);
        int friendUnreadCount = extras.getInt("e_circle_new_posts_count", 0);
        boolean loggedOut = extras.getBoolean("e_logged_out", false);
        long expiration = extras.getLong("e_expiry", 0L);
        for (AppSessionListener listener : currentListeners) {
          listener.onSessionSynced(result, message, beyondUnreadCount > 0, friendUnreadCount > 0, loggedOut, expiration);
        }
        break;
      case 21:
        String postId = extras.getString("e_post_id");
        for (AppSessionListener listener : currentListeners) {
          listener.onContactsLoaded(result, message, postId);
        }

        break;
      case 23:
        Promo dismissedPromo = extras.getParcelable("e_promos");
        for (AppSessionListener listener : currentListeners) {
          listener.onPromoShown(result, message, dismissedPromo);
        }
        break;
      case 5:
        SecretComment comment = extras.getParcelable("e_comment");
        for (AppSessionListener listener : currentListeners) {
          listener.onCommentAdded(result, message, comment);
        }
        break;
      case 6:
        SecretComment commentToDelete = extras.getParcelable("e_comment");
        for (AppSessionListener listener : currentListeners) {
          listener.onCommentRemoved(result, message, commentToDelete);
        }
        break;
      case 24:
        for (AppSessionListener listener : currentListeners) {
          listener.onRequestFinished(result);
        }
        break;
      case 7:
        for (AppSessionListener listener : currentListeners) {
          listener.onPostUpdated(result, message);
        }
        break;
      case 17:
        for (AppSessionListener listener : currentListeners) {
          listener.onCommentLoved(result);
        }
        break;
      case 8:
        int feedType = extras.getInt("e_f_t");
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor1 = prefs1.edit();
        // Unlike case 1, the token is written even when it is absent. putString with null removes
        // the key, so a page with no token makes hasContinuation return false for that feed.
        switch (feedType) {
          case 1:
            editor1.putString("FRIEND_CONTINUATION", extras.getString("e_friend_cont_token"));
            break;
          case 2:
            editor1.putString("BEYOND_CONTINUATION", extras.getString("e_beyond_cont_token"));
            break;
        }

        editor1.apply();
        
        // Listeners learn that a continuation page arrived through onPostDeleted.
        for (AppSessionListener listener : currentListeners) {
          listener.onPostDeleted(result, message);
        }
        break;
      case 19:
        for (AppSessionListener listener : currentListeners) {
          listener.onPostFlagged(result, message);
        }
        break;
      case 9:
        SecretComment commentAdded = extras.getParcelable("e_comment");
        SecretPost parentPost = extras.getParcelable("e_post");
        for (AppSessionListener listener : currentListeners) {
          listener.onCommentPosted(result, message, commentAdded, parentPost);
        }
        break;
      case 10:
        PendingSecretPost pendingPost = extras.getParcelable("e_post");
        boolean shouldInviteFriends = extras.getBoolean("e_should_invite_friends");
        boolean shouldShowRateDialog = extras.getBoolean("e_should_show_rate_dialog");
        RateAppCopy copy = extras.getParcelable("e_rate_copy");
        for (AppSessionListener listener : currentListeners) {
          listener.onPendingPostSent(result, message, pendingPost, shouldInviteFriends, shouldShowRateDialog, copy);
        }
        break;
      case 11:
        ArrayList notifications = extras.getParcelableArrayList("e_notifs");
        for (AppSessionListener listener : currentListeners) {
          listener.onNotificationsReceived(result, message, notifications);
        }
        break;
      case 14:
        SecretUser user = extras.getParcelable("e_user");
        for (AppSessionListener listener : currentListeners) {
          listener.onUserReceived(result, message, user);
        }
        break;
      case 16:
        for (AppSessionListener listener : currentListeners) {
          listener.onDeviceRegistered(result);
        }
        break;
      case 12:
        String markDeleted = extras.getString("e_post_id");
        SecretPost markedPost = extras.getParcelable("e_post");
        for (AppSessionListener listener : currentListeners) {
          listener.onPostShared(result, message, markedPost, markDeleted);
        }
        break;
      case 20:
        String[] postIds = extras.getStringArray("e_post_ids");
        // Only ids echoed in the reply are removed; ids queued after the request was built remain
        // pending.
        for (String readPost : postIds) {
          if (pendingReadPostIds.contains(readPost)) {
            pendingReadPostIds.remove(readPost);
          }
        }
        break;
      case 33:
        for (AppSessionListener listener : currentListeners) {
          listener.onConnectionLost(result);
        }
        break;
      case 27:
        // The steps run in this order: remove the account, send request 13, clear all default
        // preferences (continuation tokens and notification state included), and only then tell
        // listeners. This happens for any reply with code 27, whatever the result.
        SlyAccountManager.getInstance(context).removeAccount();
        fetchFriendStream();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().clear().commit();
        for (AppSessionListener listener : currentListeners) {
          listener.onAuthFailed(result);
        }
        break;
      case 28:
        String statusId = extras.getString("e_status_id");
        for (AppSessionListener listener : currentListeners) {
          listener.onStatusReceived(result, statusId);
        }
        break;
      case 29:
        boolean countComplete = extras.getBoolean("e_count_complete");
        boolean streamReady = extras.getBoolean("e_stream_ready");
        int numFriends = extras.getInt("e_num_friends");
        for (AppSessionListener listener : currentListeners) {
          listener.onFeedRefreshed(result, countComplete, streamReady, numFriends);
        }
        break;
      case 34:
        for (AppSessionListener listener : currentListeners) {
          listener.onPostHidden(result);
        }
        break;
      case 35:
        for (AppSessionListener listener : currentListeners) {
          listener.onPostUnhidden(result);
        }
        break;
      case 36:
        for (AppSessionListener listener : currentListeners) {
          listener.onPostDeletionFinished(result);
        }
        break;
      case 30:
        String performedAction = extras.getString("e_action_type");
        Promo performedPromo = extras.getParcelable("e_promo");
        for (AppSessionListener listener : currentListeners) {
          listener.onPromoActionPerformed(result, performedAction, performedPromo);
        }
        break;
      case 31:
        String undoneAction = extras.getString("e_action_type");
        Promo undonePromo = extras.getParcelable("e_promo");
        for (AppSessionListener listener : currentListeners) {
          listener.onPromoActionUndone(result, undoneAction, undonePromo);
        }
        break;
      case 3:
        // Success of request 3 or 4 produces no callback. Only a non-200 result is logged, as an
        // analytics event.
        if (result != 200) {
          MixPanel.getInstance(context).logEvent("Love Thought Failed");
        }
        break;
      case 4:
        if (result != 200) {
          MixPanel.getInstance(context).logEvent("Unlove Thought Failed");
        }
        break;
      case 26:
        int newPostsCount = extras.getInt("e_count");
        for (AppSessionListener listener : currentListeners) {
          listener.onCountChanged(result, newPostsCount);
        }
        break;
      case 38:
        boolean success = extras.getBoolean("e_unrecog_id", false);
        for (AppSessionListener listener : currentListeners) {
          listener.onSettingChanged(result, message, success);
        }
        break;
      case 41:
      // Email and phone checks share one callback.
      case 42:
        for (AppSessionListener listener : currentListeners) {
          listener.onUserFollowed(result, message);
        }
        break;
      case 39:
        for (AppSessionListener listener : currentListeners) {
          listener.onLocationUpdated(result);
        }
        break;
      case 43:
        for (AppSessionListener listener : currentListeners) {
          listener.onUserUnfollowed(result, message);
        }
        break;
      case 40:
        boolean isMissingUserName = extras.getBoolean("e_unrecog_id", false);
        String phone = extras.getString("e_phone", null);
        String provider = extras.getString("e_source", null);
        for (AppSessionListener listener : currentListeners) {
          listener.onLinkOpened(result, message, isMissingUserName, phone, provider);
        }
        break;
      case 37:
        for (AppSessionListener listener : currentListeners) {
          listener.onSignUpFinished(result, message);
        }
        break;
    }
  }

  public void startSession() {
    // Replaces any previous stats object, so counts from an earlier session are dropped. The
    // session and the first segment both start now.
    sessionData = new SessionData();
    sessionStartTime = System.currentTimeMillis();
    segmentStartTime = System.currentTimeMillis();
  }

  /**
   * Adds the time since segmentStartTime to the friend (1) or explore (2) total and sets the
   * overall session length, leaving segmentStartTime unchanged. Example: session started at 1000,
   * segment at 4000, call at 10000 with feed type 1; friendDuration grows by 6000 and
   * sessionDuration becomes 9000.
   */
  public void recordSessionTime(int feedType) {
    if (sessionData != null) {
      sessionEndTime = System.currentTimeMillis();
      long feedDuration = System.currentTimeMillis() - segmentStartTime;
      switch (feedType) {
        case 1:
          sessionData.friendDuration += feedDuration;
          break;
        case 2:
          sessionData.exploreDuration += feedDuration;
          break;
      }

      sessionData.sessionDuration = sessionEndTime - sessionStartTime;
    }
  }

  /**
   * Does the same per-feed accumulation as recordSessionTime but leaves sessionDuration alone;
   * other feed types add nothing. The segment start is not moved, so startSegment marks where the
   * next segment begins.
   */
  public void accumulateSegment(int feedType) {
    if (sessionData != null) {
      switch (feedType) {
        case 1:
          sessionData.friendDuration += (System.currentTimeMillis() - segmentStartTime);
          break;
        case 2:
          sessionData.exploreDuration += (System.currentTimeMillis() - segmentStartTime);
          break;
      }
    }
  }

  /**
   * Adds the time since the last startNotification call. The start is not reset, so each call
   * measures from that same start.
   */
  public void addNotificationDuration() {
    if (sessionData != null) {
      sessionData.notificationDuration += (System.currentTimeMillis() - notificationStartTime);
    }
  }

  /**
   * Works the same way as addNotificationDuration, measuring from the last startLightbox call.
   */
  public void addLightboxDuration() {
    if (sessionData != null) {
      sessionData.lightboxDuration += (System.currentTimeMillis() - lightboxStartTime);
    }
  }

  /**
   * Only records the start; durations are added later by accumulateSegment or recordSessionTime.
   */
  public void startSegment() {
    segmentStartTime = System.currentTimeMillis();
  }

  public void startLightbox() {
    lightboxStartTime = System.currentTimeMillis();
  }

  public void startNotification() {
    notificationStartTime = System.currentTimeMillis();
  }

  /**
   * Counters are skipped silently when no session has been started.
   */
  public void incrementSecretsRead() {
    if (sessionData != null) {
      sessionData.secretsRead++;
    }
  }

  public void incrementUnreadSecretsRead() {
    if (sessionData != null) {
      sessionData.unreadSecretsRead++;
    }
  }

  /**
   * Returns the current field, which is null before startSession; its values keep changing while
   * the session runs.
   */
  public SessionData getSessionData() {
    return sessionData;
  }
}
