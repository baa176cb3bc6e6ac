/*
 * Turns incoming GCM push messages into system notifications and keeps their history as Gson JSON
 * in default shared preferences. onHandleIntent passes "gcm" messages to handleNotifications,
 * which takes one of three paths. Pushes without metadata are stacked into one plain notification,
 * inbox pushes are queued for ProcessNotificationsHandler to batch after a one-second delay, and
 * other pushes get their own notification per post or chat. The batched path goes through
 * doBadgedNotification, which fetches the activity stream before it notifies and broadcasts.
 */
package ly.secret.android.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.api.SecretClientInterface;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.StreamItem;
import ly.secret.android.ui.MainActivity;

import app.ui.SessionManager;
import app.ui.ReflectLoader;
import app.ui.AppConfig;
import app.ui.AppBootstrap;
import app.ui.LocationTracker;
import app.ui.Logger;
import app.ui.LocalizedStrings;
import app.ui.ChatUtils;
import android.support.v4.app.NotificationCompat;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import retrofit.client.Response;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code SlyGcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock
 * for this service while the service does its work.
 * When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class SlyGcmIntentService extends IntentService {
  private static final String TAG = "SlyGcmIntentService";

  /**
   * Action of the broadcast sent when a notification or a chat's unread count changes; it is
   * prefixed with the package name from AppConfig.
   */
  public static final String BROADCAST_NOTIFICATION_COUNT = AppConfig.getPackageName() + ".notif";
  public static final String ACTION_SECRET_OR_STREAM = "action_secret_or_stream";

  public static final int NOTIFICATION_ID_STREAM_ONLY = 1;
  public static final int NOTIFICATION_ID_SECRET_OR_STREAM = 2;
  public static final int NOTIFICATION_ID_SECRET_OR_NOTIFS = 3;

  /**
   * With CLEAR_TOP and SINGLE_TOP, a tap reuses a MainActivity already in the task and closes
   * whatever sits above it, instead of stacking another copy.
   */
  private static final int FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                 | Intent.FLAG_ACTIVITY_SINGLE_TOP;


  /**
   * Caps the lines in the expanded batched notification; with ten stored messages, only the newest
   * seven are joined.
   */
  private static final int MAX_NOTIF_LINES = 7;

  /**
   * Delay in milliseconds before a queued inbox push is processed, so pushes that arrive within
   * about a second collapse into one notification.
   */
  private static final long THROTTLE_TIMEOUT = 1000;

  private static final int PROCESS_NOTIFICATIONS = 100;
  /**
   * Number of per-post or per-chat notifications left showing; any id past this many in the stored
   * list has its notification cancelled.
   */
  private static final int MAX_SYSTEM_ONLY_NOTIFICATION = 3;

  private SharedPreferences mPrefs;

  private Gson mGson;

  private ProcessNotificationsHandler mHandler;

  /**
   * Bound to the main looper so that the network callback can update SecretCache on the main
   * thread.
   */
  private Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

  /**
   * JSON shape stored in preferences for stacked notifications. Each list is newest-first; on the
   * inbox path, ids and knownUnreadCount grow together with messages, so index i of each list
   * describes the same push.
   */
  public static class MessageObject {
    public ArrayList<String> messages;
    public ArrayList<String> ids;
    public ArrayList<Integer> knownUnreadCount;
    public int unreadCount;
  }


  public SlyGcmIntentService() {
    super("SlyGcmIntentService");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    AppBootstrap.init(this.getApplicationContext());

    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The single Gson instance used to read and write every JSON value this service keeps in
    // preferences.
    mGson = ChatUtils.getApiClient();
    // onCreate runs on the main thread, so this handler binds to the main looper and its delayed
    // messages are handled there, not on the worker thread.
    mHandler = new ProcessNotificationsHandler();
  }

  class ProcessNotificationsHandler extends Handler {
    @SuppressLint("CommitPrefEdits")
    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case PROCESS_NOTIFICATIONS:
          int count;
          // The read and the decrement share the lock that handleNotifications holds while it
          // increments, so a push arriving meanwhile is not lost; the count never drops below
          // zero.
          synchronized (SlyGcmIntentService.this) {
            count = mPrefs.getInt("pref_notif_pending", 0);
            mPrefs.edit().putInt("pref_notif_pending", Math.max(0, count - 1)).commit();
          }
          // Each queued inbox push posts one delayed message, and only the message that reads 1 or
          // less builds the notification. Example: three quick pushes store 3; the first two
          // messages read 3 and 2 and return, and the third reads 1 and shows all three.
          if (count > 1) {
            Logger.logVerbose(TAG, "Processing notification " + count + ". We aren't the last one, moving on.");
            return;
          } else {
            Logger.logVerbose(TAG, "Processing notification " + count + ".");
          }

          NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          // Written by the inbox path of handleNotifications and not removed by this class, so
          // each new inbox push is added in front of the earlier ones.
          String json = mPrefs.getString("pref_notif_secret_or_notifs", null);
          if (json == null) {
            Logger.logVerbose(TAG, "No notifications were found to process");
            return;
          }

          MessageObject messageObject = mGson.fromJson(json, new TypeToken<MessageObject>() {}.getType());
          if (messageObject.messages == null) {
            Logger.logVerbose(TAG, "No notifications were found to process");
            return;
          }

          // Chooses the tap target: if every stored id equals the first, the post's lightbox
          // opens; otherwise the activity list opens. Example: [a, a] gives post a; [b, a] gives
          // the list, yet postId stays b and still gates the send below.
          String postId = null;
          boolean allSamePostId = false;
          if (messageObject.ids != null) {
            if (messageObject.ids.size() > 1) {
              postId = messageObject.ids.get(0);
              allSamePostId = true;
              for (int i = 1; i < messageObject.ids.size(); i++) {
                if (postId != null && !postId.equals(messageObject.ids.get(i))) {
                  allSamePostId = false;
                  break;
                }
              }
            } else {
              postId = messageObject.ids.get(0);
              allSamePostId = true;
            }
          }

          Intent activityIntent = new Intent(SlyGcmIntentService.this, MainActivity.class);
          activityIntent.putExtra("extra_post_id", allSamePostId ? postId : null);
          activityIntent.putExtra("extra_action_goto", allSamePostId ? "push_lightbox_activity" : "push_activity");
          activityIntent.setFlags(FLAGS);
          // A fresh random request code with FLAG_CANCEL_CURRENT gives each notification its own
          // pending intent, so it carries its own extras.
          PendingIntent pending = PendingIntent.getActivity(SlyGcmIntentService.this, ChatUtils.nextRandomInt(), activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

          // Above 1, the text is the localized unread-count string, so 4 fills in "4"; exactly 1
          // uses the newest message; 0 or less leaves without a notification. The fallback here is
          // 1, while handleNotifications reads it with 0.
          int unread = mPrefs.getInt("pref_notif_unread_count_server", 1);
          String message = "";
          if (unread > 1) {
            message = LocalizedStrings.getInstance(SlyGcmIntentService.this).getFormattedString(R.string.unread_notifications, "num_unread_notifications", String.valueOf(unread));
          } else if (unread == 1) {
            message = messageObject.messages.get(0);
          } else {
            break;
          }

          Logger.logVerbose(TAG, "Got an unread count of " + unread + " and building notification");

          String lastMessage = messageObject.messages.get(0);
          Logger.logVerbose(TAG, "Last message is " + lastMessage);
          StringBuilder builder = new StringBuilder();
          // Joins up to MAX_NOTIF_LINES of the newest messages with newlines and skips empty ones;
          // if the last message used is empty, the text ends with a newline.
          int notifsUsed = Math.min(messageObject.messages.size(), MAX_NOTIF_LINES);
          for (int i = 0; i < notifsUsed; i++) {
            if (!TextUtils.isEmpty(messageObject.messages.get(i))) {
              builder.append(messageObject.messages.get(i));
              if (i != notifsUsed - 1) {
                builder.append("\n");
              }
            }
          }

          // send notification
          NotificationCompat.Builder notif = new NotificationCompat.Builder(SlyGcmIntentService.this)
            .setSmallIcon(R.drawable.ic_fox_push)
            .setContentTitle(LocalizedStrings.getInstance(SlyGcmIntentService.this).getString(R.string.app_name))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(builder.toString()))
            .setContentText(message)
            .setTicker(lastMessage);
          notif.setContentIntent(pending);
          // Sends only when postId is non-empty, and passes the system-notification preference as
          // showNotification.
          if (!TextUtils.isEmpty(postId)) {
            StreamItem item = new StreamItem();
            item.id = postId;
            doBadgedNotification(notificationManager, notif, mPrefs.getBoolean("pref_system_notifications_enabled", true));
          }
          break;
      }
    }
  }

  /**
   * Gets the API client reflectively. When showNotification is true, it stamps pref_throttle with
   * the current time and fetches the activity:updates stream. Only when that call returns non-null
   * Streams does it cache the first stream's items, post the built notification as 13131 and
   * broadcast BROADCAST_NOTIFICATION_COUNT. Any throwable escapes unchecked through rethrow.
   */
  @SuppressLint("CommitPrefEdits")
  void doBadgedNotification(final NotificationManager notificationManager, final NotificationCompat.Builder builder, boolean showNotification) {
    try {
      Context applicationContext = getApplicationContext();
      // The API client is looked up reflectively by class and method name.
      Object clientProvider;
      try {
        clientProvider = ReflectLoader.loadClass("o.kn").getMethod("\u02ca", Context.class).invoke(null, applicationContext);
      } catch (Throwable e) {
        // A reflective invoke wraps the target's exception, so throwing the cause surfaces the
        // real error instead of the wrapper.
        throw e.getCause() != null ? e.getCause() : e;
      }
      SecretClientInterface client;
      try {
        client = (SecretClientInterface) ReflectLoader.loadClass("o.kn").getMethod("\u02ca").invoke(clientProvider);
      } catch (Throwable e) {
        throw e.getCause() != null ? e.getCause() : e;
      }
      if (showNotification) {
        Logger.logVerbose(TAG, "Pulling notifications");
        mPrefs.edit().putLong("pref_throttle", System.currentTimeMillis()).commit();

        client.fetch_streams(null, "activity:updates", LocationTracker.getInstance(this).getClientLocation(false),
          new SlyCallback<SecretApi.FetchStreamsResponse>(new Bundle(), null) {
          @Override
          public void onSuccess(final SecretApi.FetchStreamsResponse fetchStreamsResponse, Response response) {
            if (fetchStreamsResponse.Streams != null) {
              // Only the cache update moves to the main thread; the notify and the broadcast below
              // run on the thread that delivers the callback.
              mUIThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                  Logger.logVerbose(TAG, "Adding activity content");
                  SecretCache.addSpaceContent("activity:updates", fetchStreamsResponse.Streams.get(0).Items);
                }
              });
              Logger.logVerbose(TAG, "Showing notificaiton");
              // Uses the same id 13131 as the plain no-metadata notification, so each one replaces
              // the other.
              notificationManager.notify(13131, builder.build());
              Logger.logVerbose(TAG, "Sending Broadcast");
              Intent intent = new Intent(SlyGcmIntentService.BROADCAST_NOTIFICATION_COUNT);
              sendBroadcast(intent);
            }
          }
        });
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  public boolean isFeedActivityRunning() {
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_app_running", false);
  }

  /**
   * True only when pref_chat_running holds exactly this chat id, false when it is unset; the
   * argument must be non-null.
   */
  public boolean isChatRunning(String chatIdToCheck) {
    String chatId = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_chat_running", null);
    return chatIdToCheck.equals(chatId);
  }

  // Rethrows any throwable without having to declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast targets an erased type variable, so nothing is checked at runtime and a checked
    // exception passes through unchanged. Because the method never returns, callers write throw
    // rethrow(t) only so the compiler sees the path end.
    throw (T) thrown;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    // Only "gcm" data messages lead anywhere; deleted, send-error and unknown types are only
    // logged.
    String messageType = gcm.getMessageType(intent);

    if (!extras.isEmpty()) {
      if (!TextUtils.isEmpty(messageType)) {
        switch (messageType) {
          case "gcm":
            handleNotifications(extras);
            break;
          case "deleted_messages":
            break;
          case "send_error":
            break;
          default:
            break;
        }
      }

      Logger.logInfo(TAG, "Received: " + extras.toString());
    }

    // Release the wake lock provided by the WakefulBroadcastReceiver.
    SlyGcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  /**
   * Synchronized on the service, so the pending-count increment below cannot interleave with the
   * handler's locked decrement.
   */
  @SuppressLint("CommitPrefEdits")
  private synchronized void handleNotifications(Bundle extras) {
    boolean pushEnabled = mPrefs.getBoolean("pref_system_notifications_enabled", true);
    String rawMetadata = extras.getString("Metadata");
    SecretApi.Metadata metadata = null;
    if (!TextUtils.isEmpty(rawMetadata)) {
      metadata = mGson.fromJson(rawMetadata, new TypeToken<SecretApi.Metadata>() {}.getType());

      // A push for a user other than the signed-in one is dropped. A uid that prints as empty, "0"
      // or "null" (String.valueOf of a null uid) lets the push through, and so does having no
      // signed-in user.
      String userId = String.valueOf(metadata.uid);
      if (!TextUtils.isEmpty(userId) && !"0".equals(userId) && !"null".equals(userId)) {
        String currentUserId = SessionManager.getInstance(this).getUserId();
        if (!TextUtils.isEmpty(currentUserId)) {
          if (!currentUserId.equals(userId)) {
            Logger.logVerbose(TAG, "Got different users, aborting:  " + userId + " " + currentUserId);
            return;
          } else {
            Logger.logVerbose(TAG, "Got the same user, proceeding " + currentUserId);
          }
        }
      } else {
        Logger.logVerbose(TAG, "Push userid was zero or empty.");
      }
    }
    String message = extras.getString("Message");
    String unreadCountAsString = extras.getString("FromInbox");

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // unread is the count from before this push, and it is stored plus one before the
    // empty-message check, so even an empty push counts: the first push reads 0 and stores 1.
    int unread = prefs.getInt("pref_notif_unread_count_server", 0);

    prefs.edit().putInt("pref_notif_unread_count_server", unread + 1).commit();

    if (TextUtils.isEmpty(message)) {
      return;
    }

    if (TextUtils.isEmpty(rawMetadata)) {
      // No metadata, do a plain notification
      String json = prefs.getString("pref_notif_stream_only", null);
      MessageObject messageObject = (json == null)
                                  ? new MessageObject()
                                  : mGson.fromJson(json, new TypeToken<MessageObject>() {}.getType());
      if (messageObject.messages == null) {
        messageObject.messages = new ArrayList<>();
      }
      // Plain messages stack newest-first with no cap and are saved even when push is off.
      // Example: stored [b, a] plus c gives [c, b, a] with unreadCount 3, all joined into the big
      // text.
      messageObject.messages.add(0, message);
      messageObject.unreadCount = messageObject.messages.size();

      prefs.edit().putString("pref_notif_stream_only", mGson.toJson(messageObject)).commit();

      StringBuilder builder = new StringBuilder();
      int notifsUsed = messageObject.messages.size();
      for (int i = 0; i < notifsUsed; i++) {
        builder.append(messageObject.messages.get(i));
        if (i < notifsUsed - 1) {
          builder.append("\n");
        }
      }

      if (pushEnabled) {
        // send notification
        Intent notifIntent = new Intent(this, MainActivity.class);
        notifIntent.putExtra("extra_action_goto", "push_spaces");
        notifIntent.setFlags(FLAGS);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ChatUtils.nextRandomInt(), notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationManager.notify(13131,
          new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_fox_push)
            .setContentTitle(LocalizedStrings.getInstance(this).getString(R.string.app_name))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(builder.toString()))
            .setContentText(message)
            .setTicker(message)
            .setContentIntent(pendingIntent)
            .build()
        );
      } else {
        Logger.logVerbose(TAG, "Received a notification, swallowing due to user preferences.");
      }
    } else if (metadata != null) {
      // Only "true", in any letter case, selects the batched inbox path; a null or any other value
      // selects the direct one.
      boolean fromInbox = Boolean.parseBoolean(unreadCountAsString);
      String postId = metadata.id;
      String commentId = metadata.commentId;
      String chatSessionId = metadata.chatSessionId;
      if (fromInbox) {
        String json = prefs.getString("pref_notif_secret_or_notifs", null);
        MessageObject messageObject = null;
        if (json == null) {
          messageObject = new MessageObject();
        } else {
          // Stored JSON that fails to parse is replaced by an empty batch instead of aborting the
          // push.
          try {
            messageObject = mGson.fromJson(json, new TypeToken<MessageObject>() {}.getType());
          } catch (Exception e) {
            messageObject = new MessageObject();
          }
        }
        if (messageObject.messages == null) messageObject.messages = new ArrayList<>();
        if (messageObject.ids == null) messageObject.ids = new ArrayList<>();
        if (messageObject.knownUnreadCount == null) messageObject.knownUnreadCount = new ArrayList<>();

        messageObject.ids.add(0, postId);
        messageObject.messages.add(0, message);

        // Records the count from before this push: if the counter was 2, it stores 2 while the
        // preference now holds 3.
        messageObject.knownUnreadCount.add(0, unread);
        messageObject.unreadCount = unread;

        prefs.edit().putString("pref_notif_secret_or_notifs", mGson.toJson(messageObject)).commit();
        int pending = prefs.getInt("pref_notif_pending", 0);
        Logger.logVerbose(TAG, "Found saved notification " + pending + " and saving " + (pending + 1));
        // Adds one pending unit per queued push, matched by the delayed message below.
        prefs.edit().putInt("pref_notif_pending", pending + 1).commit();

        mHandler.sendMessageDelayed(Message.obtain(mHandler, PROCESS_NOTIFICATIONS), THROTTLE_TIMEOUT);
      } else {
        Intent notifIntent = new Intent(this, MainActivity.class);
        // The tap target is chosen in this order: chat session, then comment on its post, then the
        // post, else the spaces list.
        if (!TextUtils.isEmpty(chatSessionId)) {
          notifIntent.putExtra("extra_comment_id", chatSessionId);
          notifIntent.putExtra("extra_action_goto", "push_chat");
        } else if (!TextUtils.isEmpty(commentId)) {
          notifIntent.putExtra("extra_post_id", postId);
          notifIntent.putExtra("extra_comment_id", commentId);
          notifIntent.putExtra("extra_action_goto", "push_lightbox_activity_comments");
        } else if (!TextUtils.isEmpty(postId)) {
          notifIntent.putExtra("extra_post_id", postId);
          notifIntent.putExtra("extra_action_goto", "push_lightbox_activity");
        } else {
          notifIntent.putExtra("extra_action_goto", "push_spaces");
        }
        notifIntent.setFlags(FLAGS);
        PendingIntent pending = PendingIntent.getActivity(this, ChatUtils.nextRandomInt(), notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // send notification
        NotificationCompat.Builder notif = new NotificationCompat.Builder(this)
          .setSmallIcon(R.drawable.ic_fox_push)
          .setContentTitle(LocalizedStrings.getInstance(this).getString(R.string.app_name))
          .setContentText(message)
          .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
          .setTicker(message);
        notif.setContentIntent(pending);


        // A push naming a post takes this branch even if it also carries a chat session. Its
        // notification id is the hash of the post id, so repeat pushes for one post replace one
        // notification.
        if (!TextUtils.isEmpty(metadata.id)) {
          StreamItem item = new StreamItem();
          item.id = metadata.id;
          if (pushEnabled) {
            notificationManager.notify(item.id.hashCode(), notif.build());
          }
          // Keeps a most-recent-first list of at most three post ids, even when push is off; Gson
          // gives null for an unset value. Example: [p3, p2, p1] plus p4 gives [p4, p3, p2, p1],
          // cancels p1's notification and stores [p4, p3, p2]; a repeat of p2 only moves it to the
          // front.
          String notifString = prefs.getString("pref_system_only_notifs", null);
          List<String> ids = mGson.fromJson(notifString, new TypeToken<ArrayList<String>>() {}.getType());
          if (ids == null) {
            ids = new ArrayList<String>(1);
          }
          if (ids.contains(metadata.id)) {
            ids.remove(metadata.id);
          }
          ids.add(0, metadata.id);
          for (int i = MAX_SYSTEM_ONLY_NOTIFICATION; i < ids.size(); i++) {
            notificationManager.cancel(ids.get(i).hashCode());
          }
          List<String> newlist = new ArrayList<String>(ids.subList(0, Math.min(ids.size(), MAX_SYSTEM_ONLY_NOTIFICATION)));
          prefs.edit().putString("pref_system_only_notifs", mGson.toJson(newlist)).commit();
        } else if (!TextUtils.isEmpty(metadata.chatSessionId)) {
          String notifString = prefs.getString("pref_chat_only_notifs", null);
          List<String> ids = mGson.fromJson(notifString, new TypeToken<ArrayList<String>>() {}.getType());
          if (ids == null) {
            ids = new ArrayList<String>(1);
          }
          if (ids.contains(metadata.chatSessionId)) {
            ids.remove(metadata.chatSessionId);
          }
          ids.add(0, metadata.chatSessionId);
          for (int i = MAX_SYSTEM_ONLY_NOTIFICATION; i < ids.size(); i++) {
            notificationManager.cancel(ids.get(i).hashCode());
          }
          List<String> newlist = new ArrayList<String>(ids.subList(0, Math.min(ids.size(), MAX_SYSTEM_ONLY_NOTIFICATION)));
          prefs.edit().putString("pref_chat_only_notifs", mGson.toJson(newlist)).commit();

          // No system notification appears while that chat is open; the broadcast tells the screen
          // to refresh its unread count instead.
          if (!isChatRunning(metadata.chatSessionId)) {
            if (pushEnabled) {
              notificationManager.notify(metadata.chatSessionId.hashCode(), notif.build());
            }
          } else {
            // tell the activity to update the unread count
            sendBroadcast(new Intent(BROADCAST_NOTIFICATION_COUNT));
          }
        }
      }
    }
  }
}
