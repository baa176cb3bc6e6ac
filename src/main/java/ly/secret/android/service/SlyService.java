/*
 * Runs the app's server and local actions off the main thread and reports each result back to
 * whoever asked for it. Requests arrive in one of two ways: as started intents, whose action
 * string is looked up in sActionMap and whose optional SlyServiceCallback supplies a responder, or
 * as Messages from bound clients, which carry the action code in arg1. Both paths wrap the request
 * in an ExecutionRunnable on a cached thread pool, and that runnable calls executeAction.
 * executeAction switches on the code, calls the API client or local stores, writes results into
 * the same Bundle it was given, and leads to onComplete. onComplete posts a responder call or a
 * reply Message to the main looper, where shared caches are also updated, and attemptStop stops
 * the service once every started request has finished.
 */
package ly.secret.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.secret.android.api.SecretApi;
import ly.secret.android.api.SecretApi.AddEmailResponse;
import ly.secret.android.api.SecretApi.AddPhoneNumberResponse;
import ly.secret.android.api.SecretApi.AnswerResponse;
import ly.secret.android.api.SecretApi.AuthResponse;
import ly.secret.android.api.SecretApi.BlockAuthorResponse;
import ly.secret.android.api.SecretApi.ChatImageSeenResponse;
import ly.secret.android.api.SecretApi.ChatListResponse;
import ly.secret.android.api.SecretApi.ChatScreenshotResponse;
import ly.secret.android.api.SecretApi.CommentResponse;
import ly.secret.android.api.SecretApi.ConnectContactsResponse;
import ly.secret.android.api.SecretApi.DeleteCommentResponse;
import ly.secret.android.api.SecretApi.DeleteResponse;
import ly.secret.android.api.SecretApi.DislikeResponse;
import ly.secret.android.api.SecretApi.DismissSecretResponse;
import ly.secret.android.api.SecretApi.ExploreSpacesResponse;
import ly.secret.android.api.SecretApi.FbLoginResponse;
import ly.secret.android.api.SecretApi.FetchStreamsResponse;
import ly.secret.android.api.SecretApi.HelloResponse;
import ly.secret.android.api.SecretApi.ImageSearchResponse;
import ly.secret.android.api.SecretApi.LeaveChatResponse;
import ly.secret.android.api.SecretApi.LikeCommentResponse;
import ly.secret.android.api.SecretApi.LikeResponse;
import ly.secret.android.api.SecretApi.ListAllSpacesResponse;
import ly.secret.android.api.SecretApi.ListSpacesResponse;
import ly.secret.android.api.SecretApi.LoginResponse;
import ly.secret.android.api.SecretApi.LogoutResponse;
import ly.secret.android.api.SecretApi.MarkNotificationsReadResponse;
import ly.secret.android.api.SecretApi.MarkReadResponse;
import ly.secret.android.api.SecretApi.MultiStream2Response;
import ly.secret.android.api.SecretApi.NotificationsResponse;
import ly.secret.android.api.SecretApi.OpenChatResponse;
import ly.secret.android.api.SecretApi.OpenResponse;
import ly.secret.android.api.SecretApi.OpenSpaceResponse;
import ly.secret.android.api.SecretApi.PostResponse;
import ly.secret.android.api.SecretApi.PostWarningResponse;
import ly.secret.android.api.SecretApi.ReloadPromoResponse;
import ly.secret.android.api.SecretApi.ReportChatResponse;
import ly.secret.android.api.SecretApi.ReportCommentResponse;
import ly.secret.android.api.SecretApi.ReportContentResponse;
import ly.secret.android.api.SecretApi.RequestPasswordChangeResponse;
import ly.secret.android.api.SecretApi.ResendEmailVerificationResponse;
import ly.secret.android.api.SecretApi.ResendPhoneVerificationResponse;
import ly.secret.android.api.SecretApi.SendMessageResponse;
import ly.secret.android.api.SecretApi.SignupResponse;
import ly.secret.android.api.SecretApi.StartChatResponse;
import ly.secret.android.api.SecretApi.StreamReadyResponse;
import ly.secret.android.api.SecretApi.StreamResponse;
import ly.secret.android.api.SecretApi.SubscribeResponse;
import ly.secret.android.api.SecretApi.TickleResponse;
import ly.secret.android.api.SecretApi.TypingResponse;
import ly.secret.android.api.SecretApi.UnlikeCommentResponse;
import ly.secret.android.api.SecretApi.UnlikeResponse;
import ly.secret.android.api.SecretApi.UnlinkAllResponse;
import ly.secret.android.api.SecretApi.UnsubscribeResponse;
import ly.secret.android.api.SecretApi.V3AddPhoneNumberResponse;
import ly.secret.android.api.SecretApi.V3VerifyPhoneNumberResponse;
import ly.secret.android.api.SecretClient;
import ly.secret.android.api.SecretClientInterface;
import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.Face;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretUser;
import ly.secret.android.model.StreamItem;

import app.ui.AnalyticsTracker;
import app.ui.AppConfig;
import app.ui.ChatUtils;
import app.ui.FeedDatabaseHelper;
import app.ui.LocalizedStrings;
import app.ui.LocationTracker;
import app.ui.Logger;
import app.ui.PhoneUtils;
import app.ui.ReflectLoader;
import app.ui.RegionManager;
import app.ui.SessionManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Two kinds of thread touch these fields. mClient is written at the start of every action on a
 * pool thread. mStartIds is read and written only on the main thread, from onStartCommand and from
 * runnables posted to the main looper.
 */
public class SlyService extends Service {

  /**
   * Maps intent action strings to action codes for onStartCommand. An action missing from the map,
   * including a null action, is logged and dropped: no work is queued and no start id is recorded.
   */
  private static final HashMap<String, Integer> sActionMap = new HashMap<String, Integer>();
  private static final String TAG = "SlyService";
  private static final int EXECUTION_COMPLETE = 1;
  /**
   * Upper bound on the faces FaceDetector looks for in a post-warning image. It sizes both the
   * detector and the result array, so at most four faces are reported per image.
   */
  private static final int MAX_FACES = 4;

  /**
   * Action codes select the branch in executeAction. Bound clients put them in Message.arg1,
   * started intents reach them through sActionMap, and replies echo them in Message.what or
   * onServiceResponse. Values are not contiguous and not ordered by name, so check a new code
   * against every existing one. A code with no case falls to the default branch and does nothing.
   */
  public static final int ACTION_CODE_FETCH_STREAMS = 1;
  public static final int ACTION_CODE_LIKE = 3;
  public static final int ACTION_CODE_UNLIKE = 4;
  public static final int ACTION_CODE_LIKE_COMMENT = 5;
  public static final int ACTION_CODE_UNLIKE_COMMENT = 6;
  public static final int ACTION_CODE_DELETE_COMMENT = 7;
  public static final int ACTION_CODE_PULL_BOTTOM_FEED = 8;
  public static final int ACTION_CODE_COMMENT = 9;
  public static final int ACTION_CODE_POST = 10;
  public static final int ACTION_CODE_PULL_NOTIFICATIONS = 11;
  public static final int ACTION_CODE_GET_POST = 12;
  public static final int ACTION_CODE_DELETE_ALL_DATA = 13;
  public static final int ACTION_CODE_AUTH = 14;
  public static final int ACTION_CODE_DELETE_PROMOS = 15;
  public static final int ACTION_CODE_TICKLE = 16;
  public static final int ACTION_CODE_REPORT_COMMENT = 17;
  public static final int ACTION_CODE_MARK_NOTIFICATIONS_READ = 19;
  public static final int ACTION_CODE_MARK_POSTS_READ = 20;
  public static final int ACTION_CODE_DELETE_POST_REMOTELY = 21;
  public static final int ACTION_CODE_DISMISS_PROMO = 22;
  public static final int ACTION_CODE_RELOAD_PROMO = 23;
  public static final int ACTION_CODE_BLOCK_AUTHOR = 24;
  public static final int ACTION_CODE_DELETE_POST_FROM_GROUP = 25;
  public static final int ACTION_CODE_UNLINK = 26;
  public static final int ACTION_CODE_LOGOUT = 27;
  public static final int ACTION_CODE_COLLECT_AND_SEND_CONTACTS = 28;
  public static final int ACTION_CODE_STREAM_READY = 29;
  public static final int ACTION_CODE_RESEND_PHONE_VERIFICATION = 30;
  public static final int ACTION_CODE_RESEND_EMAIL_VERIFICATION = 31;
  public static final int ACTION_CODE_DISMISS_POST = 32;
  public static final int ACTION_CODE_REPORT_CONTENT = 33;
  public static final int ACTION_CODE_BLOCK_POST_AUTHOR = 34;
  public static final int ACTION_CODE_SUBSCRIBE = 35;
  public static final int ACTION_CODE_UNSUBSCRIBE = 36;
  public static final int ACTION_CODE_SIGNUP = 37;
  public static final int ACTION_CODE_LOGIN = 38;
  public static final int ACTION_CODE_FORGOT_PASSWORD = 39;
  public static final int ACTION_CODE_FACEBOOK_LOGIN = 40;
  public static final int ACTION_ADD_PHONE_NUMBER = 41;
  public static final int ACTION_ADD_EMAIL = 42;

  public static final int ACTION_ANSWER_POLL = 44;
  public static final int ACTION_POST_WARNING = 45;
  public static final int ACTION_IMAGE_SEARCH = 46;


  /**
   * Declared out of order, but its value sits between 42 and 44. Unlike
   * ACTION_CODE_COLLECT_AND_SEND_CONTACTS, this action skips the server call for an empty contact
   * list and follows up with stream_ready itself.
   */
  public static final int ACTION_SYNC_CONTACTS = 43;

  public static final int ACTION_CODE_GET_ALL_STREAMS = 48;
  public static final int ACTION_CODE_HELLO = 49;
  public static final int ACTION_GET_EXPLORE_SPACES = 50;
  public static final int ACTION_SHOW_CHAT = 51;
  public static final int ACTION_SEND_MESSAGE = 52;
  public static final int ACTION_CODE_GET_ALL_CHATS = 53;
  public static final int ACTION_CODE_OPEN_CHAT = 54;
  public static final int ACTION_CODE_TYPING = 55;
  public static final int ACTION_CODE_REQUEST_PHONE_VERIFICATION = 56;
  public static final int ACTION_CODE_SEND_PHONE_VERIFICATION = 57;
  public static final int ACTION_CODE_REPORT_CHAT = 58;
  public static final int ACTION_CODE_OPEN_SPACE = 59;
  public static final int ACTION_CODE_LEAVE_CHAT = 60;
  public static final int ACTION_CODE_DISLIKE = 61;
  public static final int ACTION_CODE_REQUEST_PHONE_VERIFICATION_CALL = 62;
  public static final int ACTION_CODE_DOWNLOAD_IMAGE = 63;
  public static final int ACTION_SCREENSHOT_DETECTED = 64;
  public static final int ACTION_CODE_LIST_ALL_SPACES = 65;
  public static final int ACTION_CODE_DISMISS_SECRET = 66;
  public static final int ACTION_CODE_CHAT_SEEN_IMAGE = 67;




  /**
   * Bundle keys that carry request inputs and also the results written back into the same Bundle.
   * Some actions use a key for something other than its name: EXTRA_STREAM_ID holds a continuation
   * token for fetch streams, and EXTRA_MESSAGE a file path for image search. EXTRA_COMMENT holds a
   * repost id for show chat, and EXTRA_FILENAME a Uri for send message.
   */
  public static final String EXTRA_ACTION_CODE = "e_a_c";
  /**
   * onComplete reads the status code and reason phrase to decide what to log and what to send
   * back. The execution code only selects the onComplete branch, and every value takes the default
   * one.
   */
  public static final String EXTRA_STATUS_CODE = "e_s_c";
  public static final String EXTRA_REASON_PHRASE = "e_r_p";
  public static final String EXTRA_EXECUTION_CODE = "e_c";
  public static final String EXTRA_POST_ID = "e_post_id";
  public static final String EXTRA_STREAM_ID = "e_stream_id";
  public static final String EXTRA_CONTINUATION_TOKEN = "e_cont_token";
  public static final String EXTRA_COMMENT = "e_comment";
  public static final String EXTRA_NOTIFICATIONS = "e_notifs";
  public static final String EXTRA_CLIENT_LOCATION = "e_client_loc";
  public static final String EXTRA_BEYOND_POSTS = "e_beyond";
  public static final String EXTRA_CIRCLE_POSTS = "e_circle";
  public static final String EXTRA_PULL_BOTTOM = "e_pull_bottom";
  /**
   * Optional Parcelable SlyServiceCallback in the start intent. When it is present, its responder
   * receives the result on the main thread; otherwise a started request gets no reply.
   */
  public static final String EXTRA_CALLBACK = "e_callback";
  public static final String EXTRA_EXPIRY = "e_expiry";
  public static final String EXTRA_OLDER = "e_older";
  public static final String EXTRA_NEW_BEYOND_POSTS_COUNT = "e_beyond_new_posts_count";
  public static final String EXTRA_NEW_CIRCLE_POSTS_COUNT = "e_circle_new_posts_count";
  public static final String EXTRA_FEED_TYPE = "e_f_t";
  public static final String EXTRA_USER = "e_user";
  public static final String EXTRA_APNS = "e_apns";
  public static final String EXTRA_POST_IDS = "e_post_ids";
  public static final String EXTRA_UNRECOGNIZED_ID = "e_unrecog_id";
  public static final String EXTRA_MARK_READ = "e_mark_read";
  public static final String EXTRA_MESSAGE = "e_message";
  public static final String EXTRA_COUNT = "e_count";
  public static final String EXTRA_CODE = "e_code";
  public static final String EXTRA_POST_GROUP = "e_post_group";
  public static final String EXTRA_PULL_TO_REFRESH = "e_pull_to_refresh";
  public static final String EXTRA_PROMO_ID = "e_promo_id";
  public static final String EXTRA_POST = "e_post";
  public static final String EXTRA_POSTS = "e_posts";
  public static final String EXTRA_EMAIL = "e_email";
  public static final String EXTRA_PHONE = "e_phone";
  public static final String EXTRA_PASSWORD = "e_password";
  public static final String EXTRA_START_TIME = "e_start_time";
  public static final String EXTRA_SIGNUP = "e_sign_up";
  public static final String EXTRA_TOKEN = "e_token";
  public static final String EXTRA_CONNECT = "e_connect";
  public static final String EXTRA_STATUS_ID = "e_status_id";
  public static final String EXTRA_STREAM_READY = "e_stream_ready";
  public static final String EXTRA_MATCHED_LANGUAGE = "e_matched_lang";
  public static final String EXTRA_SELECTED_PHONE_REGION = "e_phone_region";
  public static final String EXTRA_PREFERRED_LANGUAGE = "e_preferred_lang";
  public static final String EXTRA_DEVICE_ID = "e_device_id";
  public static final String EXTRA_COUNT_COMPLETE = "e_count_complete";
  public static final String EXTRA_NUM_FRIENDS = "e_num_friends";
  public static final String EXTRA_PROMO = "e_promo";
  public static final String EXTRA_SOURCE = "e_source";
  public static final String EXTRA_CONTENT_REASON = "e_content_reason";
  public static final String EXTRA_LOGGED_OUT = "e_logged_out";
  public static final String EXTRA_PROMOS = "e_promos";
  public static final String EXTRA_ANSWER = "e_answer";
  public static final String EXTRA_POPUP = "e_popup";
  public static final String EXTRA_GROUP = "e_group";
  public static final String EXTRA_CANCEL_BUTTON_TEXT = "e_cancel_button";
  public static final String EXTRA_WARNING_ID = "e_warning_id";
  public static final String EXTRA_PROCEED_BUTTON_TEXT = "e_proceed_button";
  public static final String EXTRA_PREVENT_POSTING = "e_prevent_posting";
  public static final String EXTRA_TITLE = "e_title";
  public static final String EXTRA_QUERY = "e_query";
  public static final String EXTRA_KARMA = "e_karma";
  public static final String EXTRA_NOTIFICATION_ID = "e_notif_id";
  public static final String EXTRA_SPACE_ID = "e_space_id";
  public static final String EXTRA_REQUEST_ID = "e_r_i";
  public static final String EXTRA_SHOULD_INVITE_FRIENDS = "e_should_invite_friends";
  public static final String EXTRA_SHOULD_SHOW_RATE_DIALOG = "e_should_show_rate_dialog";
  public static final String EXTRA_RATE_COPY = "e_rate_copy";
  public static final String EXTRA_VIEW = "e_view";
  public static final String EXTRA_PROMO_ACTION_TYPE = "e_action_type";
  public static final String EXTRA_SOCKET_ID = "e_socket_id";
  public static final String EXTRA_SECRET_ID = "e_secret_id";
  public static final String EXTRA_SESSION_ID = "e_session_id";
  public static final String EXTRA_SPACES = "e_spaces";
  public static final String EXTRA_FILENAME = "e_filename";


  /**
   * Runs on the main thread. The work is queued before the start id is recorded, and that order
   * still works. Completion reaches attemptStop only through a runnable posted to the main looper,
   * which cannot run until this method returns, so mStartIds already holds the id as unfinished by
   * then.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle bundle = intent.getExtras();
    // The callback is optional; a null callback leaves responder null, and the result is then not
    // delivered anywhere.
    SlyServiceCallback callback = intent.getParcelableExtra(EXTRA_CALLBACK);
    SlyServiceResponder responder = null;

    if (callback != null) {
      responder = callback.getResponder();
    }

    Integer actionCode = sActionMap.get(intent.getAction());
    if (actionCode == null) {
      Logger.logDebug(TAG, "Unknown action: " + intent.getAction());
    } else {
      // Extras are required only for recognised actions. The check comes after the lookup, so an
      // unknown action without extras is still just logged.
      if (bundle == null) {
        throw new IllegalArgumentException("Intent must contain extras: " + intent);
      }

      // The real start id goes with the work so the responder can pass it to attemptStop. Bound
      // requests use 0 instead.
      mExecutor.execute(new ExecutionRunnable(startId, actionCode, bundle, responder, null));
      mStartIds.put(startId, false);
    }
    // If the process is killed, the system does not recreate the service to redeliver this intent,
    // so interrupted work is not retried.
    return Service.START_NOT_STICKY;
  }

  /**
   * Start id mapped to a finished flag. onStartCommand adds each entry as false and attemptStop
   * sets it to true. The whole map is cleared once every entry is true.
   */
  private HashMap<Integer, Boolean> mStartIds = new HashMap<Integer, Boolean>();

  /**
   * Cached pool: each queued action gets an idle thread or a new one. Actions therefore run in
   * parallel with no ordering between them, and a later request can finish before an earlier one.
   */
  private ExecutorService mExecutor;


  /**
   * Creates the executor before anything can be queued, then gets the API client in two reflective
   * steps. A static call with the application context yields mSoul, and a no-argument call on
   * mSoul yields the client. Reflection wraps errors thrown by the invoked method in
   * InvocationTargetException, so the cause is rethrown to surface the original error, and the
   * service fails to start.
   */
  @Override public void onCreate() {
    super.onCreate();
    mExecutor = Executors.newCachedThreadPool();
    Context context = getApplicationContext();



    // Client
    try {
      mSoul = ReflectLoader.load("o.kn").getMethod("\u02ca", Context.class).invoke(null, context);
    } catch (Throwable e) {
      throw rethrow(e.getCause());
    }
    try {
      mClient = (SecretClientInterface) ReflectLoader.load("o.kn").getMethod("\u02ca").invoke(mSoul);
    } catch (Throwable e) {
      throw rethrow(e.getCause());
    }
  }

  // Loaded reflectively; hands out the API client.
  private Object mSoul;

  /**
   * Replaces the client for code that is running now. executeAction reloads mClient from mSoul at
   * the start of every action, so a client set here is overwritten when the next action begins.
   */
  public void setClient(SecretClient client) {
    mClient = client;
  }


  /**
   * Anonymous callbacks that use mClient read the field when they run, not the value it had when
   * their request was made.
   */
  private SecretClientInterface mClient;
  /**
   * Both handlers use the same main looper. mMainHandler delivers responses and mUIThreadHandler
   * applies cache updates. Because they share one queue, runnables posted through either run in
   * posting order, so a cache update posted before onComplete is applied before the responder sees
   * the result.
   */
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

  /**
   * Builds a feed request for pull-to-refresh or paging. GPS state is sampled when the request is
   * built. A null or empty continuation token leaves the field as the FeedRequest constructor set
   * it.
   */
  private SecretApi.FeedRequest newStreamRequest(boolean pullToRefresh,
      String continuationToken) {
    SecretApi.FeedRequest streamRequest =
        new SecretApi.FeedRequest(this);
    streamRequest.PullToRefresh = pullToRefresh;
    streamRequest.HasLocationEnabled = ChatUtils.isGpsEnabled(this);
    if (!TextUtils.isEmpty(continuationToken)) {
      streamRequest.ContinuationToken = continuationToken;
    }
    return streamRequest;
  }


  /**
   * Every bind gets the same Messenger binder. Bound clients send Messages whose arg1 is an action
   * code, whose data Bundle holds the extras, and whose replyTo receives the result.
   */
  @Override public IBinder onBind(Intent intent) {

    return mMessenger.getBinder();
  }


  /**
   * The Handler is created without a Looper argument while the service's fields are initialised,
   * which happens on the main thread. Incoming Messages are therefore handled on the main looper,
   * which only hands them to the executor.
   */
  private final Messenger mMessenger = new Messenger(new SlyServiceHandler());

  class SlyServiceHandler extends Handler {

    @Override public void handleMessage(Message msg) {
      if (msg == null) {
        return;
      }
      Bundle data = msg.getData();
      if (data == null) {
        return;
      }
      // Without the app class loader, unparcelling app types such as SecretComment or StreamItem
      // from the Bundle fails with a class-not-found error.
      data.setClassLoader(getClassLoader());
      int actionCode = msg.arg1;
      // Start id 0 marks a bound request; the reply runnables skip attemptStop for ids not above
      // zero, so bound work never counts toward stopping the service. No responder is passed, so
      // the reply goes only to replyTo, and a null replyTo means the result is dropped.
      mExecutor.execute(new ExecutionRunnable(0, actionCode, msg.getData(), null, msg.replyTo));
    }
  }

  /**
   * Called when an action has finished, on whatever thread finished it, which is not necessarily
   * the main thread.
   */
  interface OnCompleteListener {
    void onComplete(Bundle bundle);
  }

  /**
   * Carries one request from the entry points to executeAction and back. It is both the task run
   * on the executor and the listener that executeAction completes, so the start id, action code,
   * original bundle and reply channel travel with the request.
   */
  class ExecutionRunnable implements Runnable, OnCompleteListener {
    private final int mStartId, mActionCode;
    private final Bundle mBundle;
    private final SlyServiceResponder mResponder;
    private final Messenger mMyMessenger;

    public ExecutionRunnable(int startId, int actionCode, Bundle bundle,
        SlyServiceResponder responder, Messenger messenger) {
      mStartId = startId;
      mActionCode = actionCode;
      mBundle = bundle;
      mResponder = responder;
      mMyMessenger = messenger;
    }

    @Override public void run() {
      // Lowers the priority of this pool thread so decoding, face detection and network parsing
      // compete less with the UI thread. Pool threads are reused, so the lowered priority stays
      // with the thread for later tasks.
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      executeAction(mActionCode, mBundle, this);
    }

    /**
     * Runs on the thread that finished the action. It logs non-200 statuses, then picks one reply
     * channel: the in-process responder if the start intent carried one, otherwise the bound
     * client's Messenger. The reply gets mBundle, the same object executeAction filled in, rather
     * than the bundle passed here.
     */
    @Override public void onComplete(Bundle bundle) {
      int executionCode = bundle.getInt(EXTRA_EXECUTION_CODE);
      int statusCode;
      String reasonPhrase;
      Runnable responderRunnable = null;

      // Every execution code goes through the default branch, so the execution code does not
      // change how the result is handled.
      switch (executionCode) {

        default:
          statusCode = bundle.getInt(EXTRA_STATUS_CODE);
          reasonPhrase = bundle.getString(EXTRA_REASON_PHRASE);
          // A missing status code reads as 0, and since 0 is not 200 it is logged too.
          if (statusCode != 200) {
            Logger.logCode(statusCode, reasonPhrase);
          }

          // Set up appropriate runnable
          if (mResponder != null) {
            // The responder wins when both a responder and a Messenger are set, though as built a
            // request carries only one of them.
            responderRunnable = new ResponderRunnable(mResponder, mActionCode, statusCode,
                reasonPhrase, mBundle, mStartId);
          } else if (mMyMessenger != null) {
            responderRunnable = new MessengerResponderRunnable(mMyMessenger, mActionCode, statusCode,
                reasonPhrase, mBundle, mStartId);
          }

          // Post back responses to the main thread.
          if (responderRunnable != null) {
            // Posting to the main looper puts the reply after any cache updates already posted by
            // the action's success handler.
            mMainHandler.post(responderRunnable);
          }
          break;

      }
    }
  }

  /**
   * Delivers a result to an in-process responder on the main thread, then records the request's
   * completion so the service can stop.
   */
  class ResponderRunnable implements Runnable {

    private final SlyServiceResponder mResponder;
    private final int mActionCode;
    private final int mStatusCode;
    private final String mReasonPhrase;
    private final Bundle mBundle;
    private final int mStartId;

    public ResponderRunnable(SlyServiceResponder responder, int actionCode, int statusCode,
        String reasonPhrase, Bundle bundle, int startId) {
      mResponder = responder;
      mActionCode = actionCode;
      mStatusCode = statusCode;
      mReasonPhrase = reasonPhrase;
      mBundle = bundle;
      mStartId = startId;
    }

    /**
     * The responder runs before attemptStop, so the service is still running while the responder
     * handles the result.
     */
    @Override public void run() {
      if (mResponder != null) {
        mResponder.onServiceResponse(mActionCode, mStatusCode, mReasonPhrase, mBundle);
      }
      // Only started requests have a positive id; bound requests pass 0 and are never counted.
      if (mStartId > 0) {
        attemptStop(mStartId);
      }
    }
  }

  /**
   * Replies to a bound client. Message.what carries the action code, arg1 the HTTP status, and
   * data the reason phrase plus every entry of the request bundle, results included.
   */
  class MessengerResponderRunnable implements Runnable {

    private final Messenger mResponder;
    private final int mActionCode;
    private final int mStatusCode;
    private final String mReasonPhrase;
    private final Bundle mBundle;
    private final int mStartId;

    public MessengerResponderRunnable(Messenger responder, int actionCode, int statusCode,
        String reasonPhrase, Bundle bundle, int startId) {
      mResponder = responder;
      mActionCode = actionCode;
      mStatusCode = statusCode;
      mReasonPhrase = reasonPhrase;
      mBundle = bundle;
      mStartId = startId;
    }

    @Override public void run() {
      if (mResponder != null) {
        Message message = new Message();
        message.what = mActionCode;
        message.arg1 = mStatusCode;
        Bundle bundle = message.getData();
        bundle.putString(EXTRA_REASON_PHRASE, mReasonPhrase);
        // putAll runs after the reason phrase is added. If mBundle already holds an
        // EXTRA_REASON_PHRASE entry, that entry replaces the one just set.
        bundle.putAll(mBundle);

        try {
          // Any exception from send is logged and dropped. The stop bookkeeping below still runs
          // either way.
          mResponder.send(message);
        } catch (Exception e) {
          Logger.logError(TAG, "Unable to send message");
        }
      }
      if (mStartId > 0) {
        attemptStop(mStartId);
      }
    }
  }

  /**
   * Runs on an executor thread. Most actions complete asynchronously: the SlyCallback holding the
   * listener reports back when the call ends. Download-image, the local-only actions and empty
   * contact sync instead call the listener directly from this thread.
   */
  void executeAction(final int actionCode, final Bundle bundle, final OnCompleteListener listener) {

    // Reloads the client from mSoul for every action and overwrites the shared mClient field.
    // Concurrent actions on other pool threads write the same field.
    try {
      mClient = (SecretClientInterface) ReflectLoader.load("o.kn").getMethod("\u02ca").invoke(mSoul);
    } catch (Throwable e) {
      throw rethrow(e.getCause());
    }
    // Both are singletons fetched for every action. The analytics tracker is captured by several
    // of the callbacks below.
    final FeedDatabaseHelper feedDatabase = FeedDatabaseHelper.getInstance(this);
    final AnalyticsTracker mixPanel = AnalyticsTracker.getInstance(this);


    Logger.logVerbose(TAG, "Executing action code " + actionCode);
    // Most cases read their inputs from the bundle and start one client call with a SlyCallback
    // that shares this bundle and listener. Their success handlers write results into that same
    // bundle, which is the object the responder later receives. Cases that need no server call
    // finish by calling listener.onComplete directly on this thread.
    switch (actionCode) {

      case ACTION_CODE_SUBSCRIBE:
        String secretId = bundle.getString(EXTRA_POST_ID);

        // The empty anonymous subclass adds nothing to SlyCallback's own success and failure
        // handling.
        mClient.subscribe(secretId, new SlyCallback<SubscribeResponse>(bundle, listener) {});
        break;

      case ACTION_CODE_UNSUBSCRIBE:
        String id1 = bundle.getString(EXTRA_POST_ID);

        mClient.unsubscribe(id1, new SlyCallback<UnsubscribeResponse>(bundle, listener) {});
        break;

      case ACTION_CODE_BLOCK_AUTHOR:
        final SecretComment comment = bundle.getParcelable(EXTRA_COMMENT);

        // Blocks at comment level by sending both the post id and the comment id of the parcelled
        // comment. The post-author case below sends a null comment id instead.
        mClient.block_author(comment.secretId, comment.commentId,
                new SlyCallback<BlockAuthorResponse>(bundle, listener) {
                  @Override
                  public void onSuccess(BlockAuthorResponse blockAuthorResponse, Response response) {
                  }
                });
        break;

      case ACTION_CODE_BLOCK_POST_AUTHOR:
        String postId = bundle.getString(EXTRA_POST_ID);

        // Same endpoint as the comment-level block, but keyed only by EXTRA_POST_ID with a null
        // comment id.
        mClient.block_author(postId, null, new SlyCallback<BlockAuthorResponse>(bundle, listener) {});
        break;


      case ACTION_CODE_REPORT_CONTENT:
        String postId1 = bundle.getString(EXTRA_POST_ID);
        String reasonCode = bundle.getString(EXTRA_CONTENT_REASON);
        mClient.report_content(postId1, reasonCode, new SlyCallback<ReportContentResponse>(bundle,
                listener) {
                  @Override public void onSuccess(ReportContentResponse reportContentResponse,
                                                  Response response) {
                    // The server's message is copied into EXTRA_MESSAGE so the caller can show it.
                    bundle.putString(EXTRA_MESSAGE, reportContentResponse.Message);
                  }
                });
        break;

      case ACTION_CODE_RESEND_EMAIL_VERIFICATION:
        mClient.resendEmailVerification(new SlyCallback<ResendEmailVerificationResponse>(bundle,
                listener) {});
        break;

      case ACTION_CODE_STREAM_READY:
        Logger.logVerbose(TAG, "ACTION_CODE_STREAM_READY");

        String statusId = bundle.getString(EXTRA_STATUS_ID);

        mClient.stream_ready(statusId, new SlyCallback<StreamReadyResponse>(bundle, listener) {
          @Override public void onSuccess(StreamReadyResponse response, Response response1) {
            // Results are added only when the parsed response is non-null. Otherwise the three
            // keys stay absent, and readers get the getBoolean and getInt defaults: false, false
            // and 0.
            if (response != null) {
              bundle.putBoolean(EXTRA_COUNT_COMPLETE, response.isCountComplete());
              bundle.putBoolean(EXTRA_STREAM_READY, response.isReady());
              bundle.putInt(EXTRA_NUM_FRIENDS, response.getNumFriends());
            }
          }
        });
        break;

      case ACTION_CODE_RESEND_PHONE_VERIFICATION:
        mClient.resendPhoneVerification(
            new SlyCallback<ResendPhoneVerificationResponse>(bundle, listener) {});
        break;

      case ACTION_CODE_COLLECT_AND_SEND_CONTACTS: {
        Logger.logVerbose(TAG, "ACTION_CODE_COLLECT_AND_SEND_CONTACTS");
        // Contacts are collected on this pool thread, before the request is sent.
        SecretApi.OpaqueContact[] contacts = PhoneUtils.getContacts(this);
        // The start time comes from the caller, so the tracked duration covers the caller's whole
        // flow and not just this request. A missing value reads as 0.
        final long startTime = bundle.getLong(EXTRA_START_TIME);
        final boolean signup = bundle.getBoolean(EXTRA_SIGNUP, false);

        mClient.connect_contacts(contacts, new SlyCallback<ConnectContactsResponse>(bundle, listener) {
              @Override
              public void onSuccess(ConnectContactsResponse response,
                                    Response response1) {
                // Duration in seconds: a startTime of 10,000 ms and a current time of 12,500 ms
                // give 2,500 / 1000.0 = 2.5.
                float duration = (System.currentTimeMillis() - startTime) / 1000.0f;
                // The signup flag only selects which event name the duration is tracked under.
                if (signup) {
                  mixPanel.trackFloatProperty("Signup Connect Contacts Complete", "Duration", duration);
                } else {
                  mixPanel.trackFloatProperty("Connect Contacts Complete", "Duration", duration);
                }
                // The contact count is tracked only for a non-null list; a null list skips both
                // the event and the log.
                if (contacts != null) {
                  int numContactsSent = contacts.length;
                  mixPanel.trackIntProperty("Connect Contacts Success", "TotalContacts", numContactsSent);
                  Logger.logDebug(TAG, "Done syncing: " + numContactsSent + " contacts");
                }

                try {
                  // The raw body is read into a string and the result is discarded. An IOException
                  // while reading skips storing the status id, but onSuccess still returns
                  // normally.
                  ChatUtils.readAsString(response1.getBody().in());
                  String statusId = response.getStatusId();
                  Logger.logDebug(TAG, "Connect contacts success. status-id was " + statusId);
                  // The server's status id goes back to the caller under EXTRA_STATUS_ID.
                  bundle.putString(EXTRA_STATUS_ID, statusId);

                } catch (IOException e) {
                  Logger.logDebugWithThrowable(TAG, "Exception occurred", e);
                }
              }
              @Override public void onFailure(RetrofitError error) {
                // A null contact list is reported as 0 contacts in the failure event.
                if (contacts == null) {
                  mixPanel.trackIntProperty("Connect Contacts Failed",
                      "TotalContacts",
                      0
                  );
                } else {
                  mixPanel.trackIntProperty("Connect Contacts Failed",
                      "TotalContacts",
                      contacts.length
                  );
                }
              }
            });
      }
        break;

      case ACTION_CODE_LOGOUT: {
        // The auth token to log out comes from the caller under EXTRA_TOKEN.
        String authToken = bundle.getString(EXTRA_TOKEN);
        mClient.logout(authToken, new SlyCallback<LogoutResponse>(bundle, listener) {});
      }
        break;

      case ACTION_CODE_UNLINK:
        mClient.unlink_all(new SlyCallback<UnlinkAllResponse>(bundle, listener) {
          @Override
          public void onSuccess(UnlinkAllResponse response,
                                Response response1) {
            // The number of unlinked items reaches the caller as EXTRA_COUNT.
            bundle.putInt(EXTRA_COUNT, response.UnlinkCount);
          }
        });
        break;

      case ACTION_CODE_DELETE_POST_FROM_GROUP:
        // Local only: removes the item from the given group in the feed database on this pool
        // thread. It then completes at once with the bundle unchanged. A missing group reads as 0.
        final String postIdtoDelete = bundle.getString(EXTRA_POST_ID);
        final int postGroup = bundle.getInt(EXTRA_POST_GROUP);
        feedDatabase.deleteFeedItemGroup(postIdtoDelete, postGroup);
        listener.onComplete(bundle);
        break;

      case ACTION_CODE_DELETE_POST_REMOTELY:
        // Only the server copy is deleted here; local removal is left to the caller.
        final String postIdToDelete = bundle.getString(EXTRA_POST_ID);
        // Remove remote
        mClient.delete(postIdToDelete, new SlyCallback<DeleteResponse>(bundle, listener) {});

        break;

      case ACTION_CODE_GET_POST:
        final String postIdToGet = bundle.getString(EXTRA_POST_ID);
        final ClientLocation currentLocation =
            bundle.getParcelable(EXTRA_CLIENT_LOCATION);

        mClient.open(postIdToGet, currentLocation, new SlyCallback<OpenResponse>(bundle, listener) {
          @Override public void onSuccess(OpenResponse response, Response response1) {
            // The post goes into the bundle right away on the pool thread. The shared cache is
            // updated later on the main looper, where every SecretCache call in this service is
            // made.
            bundle.putParcelable(EXTRA_POST, response.Secret);
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                SecretCache.updateOrAddSecretPost(response.Secret);
              }
            });
          }
        });
        break;

      case ACTION_CODE_MARK_NOTIFICATIONS_READ:
        // Mark-read calls report nothing extra; the caller gets only the status.
        mClient.mark_notifications_read(
            new SlyCallback<MarkNotificationsReadResponse>(bundle, listener) {
              @Override public void onSuccess(MarkNotificationsReadResponse response,
                  Response response1) {
              }
            });
        break;

      case ACTION_CODE_MARK_POSTS_READ:
        Logger.logVerbose(TAG, "action_code_mark_posts_read");
        // The post ids are sent as one array in a single call.
        String[] postIds = bundle.getStringArray(EXTRA_POST_IDS);
        mClient.mark_read(postIds, new SlyCallback<MarkReadResponse>(bundle, listener) {
          @Override public void onSuccess(MarkReadResponse response, Response response1) {
          }
        });
        break;

      case ACTION_CODE_AUTH:
        mClient.auth(new SlyCallback<AuthResponse>(bundle, listener) {
          @Override
          public void onSuccess(AuthResponse response,
              Response response1) {
            // The logged-out feed is cleared on the main looper, in line with every other
            // SecretCache call in this service.
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                SecretCache.emptyLoggedOutFeed();
              }
            });

            SessionManager saveUser = SessionManager.getInstance(getApplicationContext());
            // The current user goes both back to the caller and into persistent session storage
            // through SessionManager.
            bundle.putParcelable(EXTRA_USER, response.getCurrentUser());
            saveUser.saveUser(response.getCurrentUser());
          }
        });
        break;

      case ACTION_CODE_DELETE_PROMOS:
        String promoToDelete = bundle.getString(EXTRA_PROMO_ID);
        // Local only: the promo is removed from the feed database, and completion is reported at
        // once.
        feedDatabase.deletePromo(promoToDelete);
        listener.onComplete(bundle);
        break;

      case ACTION_CODE_DELETE_ALL_DATA:
        // The cache wipe is posted to the main looper before onComplete posts the response, so it
        // has already run when the responder sees completion.
        mUIThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            SecretCache.deleteAllData();
          }
        });
        listener.onComplete(bundle);
        break;

      case ACTION_CODE_TICKLE:
        // Push token, location, language pair and device id all come from the caller and are
        // passed straight to tickle.
        final String apns = bundle.getString(EXTRA_APNS);
        final ClientLocation clientLocation = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
        final String matchedLanguage = bundle.getString(EXTRA_MATCHED_LANGUAGE);
        final String preferredLanguage = bundle.getString(EXTRA_PREFERRED_LANGUAGE);
        final String deviceId = bundle.getString(EXTRA_DEVICE_ID);

        mClient.tickle(apns, clientLocation, matchedLanguage, preferredLanguage, deviceId,
            new SlyCallback<TickleResponse>(bundle, listener) {
              // Applies the session-wide state the server returns. Three response values are
              // stored in static fields of a reflectively loaded class, and two are read back to
              // register analytics user properties. The rest updates the user, session, regions,
              // localized strings and preferences. Any reflective or other failure is rethrown
              // from the callback unchanged.
              @Override public void onSuccess(TickleResponse response, Response response1) {
                try {
                  ReflectLoader.load("o.ey").getField("\u02bb").set(null, response.getSP());
                  ReflectLoader.load("o.ey").getField("\u02bc").set(null, response.getX());
                  Logger.logVerbose("DAFUQ", "---------Fishtank response::::::::::"+response.Fishtank);
                  ReflectLoader.load("o.ey").getField("\u02bd").set(null, response.Fishtank);
                  Logger.logVerbose("DAFUQ", "set value: "+((SecretApi.ClientExperiments) ReflectLoader.load("o.ey")
                      .getField("\u02bc").get(null)).EnablePolls+" received: "+response.getX().EnablePolls);

                  AnalyticsTracker.getInstance(SlyService.this).registerUserProperties(
                      (SecretApi.ClientUserStats) ReflectLoader.load("o.ey").getField("\u02bb").get(null),
                      (SecretApi.ClientExperiments) ReflectLoader.load("o.ey").getField("\u02bc").get(null));
                  SessionManager saveUser = SessionManager.getInstance(SlyService.this);
                  SecretUser currentUser = response.getCurrentUser();


                  // Without a current user, no user-specific values are saved. The region, string,
                  // preference and bundle updates below still happen.
                  if (currentUser != null) {
                    if (ReflectLoader.load("o.ey").getField("\u02bb").get(null) != null) {
                      // The verified flags on the user come from the stats just stored, when those
                      // stats are non-null. Otherwise the user keeps the flags it came with.
                      currentUser.setEmailVerified(((SecretApi.ClientUserStats) ReflectLoader.load("o.ey")
                          .getField("\u02bb").get(null)).EmailVerified);
                      currentUser.setAccountVerified(((SecretApi.ClientUserStats) ReflectLoader.load("o.ey")
                          .getField("\u02bb").get(null)).PhoneVerified);
                    }
                    String phoneNumber = currentUser.getPhoneNumber();
                    if (phoneNumber != null) {
                      // The phone region is derived from the user's number only when a number is
                      // present.
                      PhoneUtils.setRegionFromNumber(getApplicationContext(), phoneNumber);
                    }
                    // The session stores the response-level verified flag, not the one just set on
                    // the user object from the stats.
                    saveUser.setAccountVerified(response.AccountVerified);
                    saveUser.setFacebookId(response.getCurrentUser().FacebookId);
                    saveUser.setFriendCount(response.getCurrentUser().friendCount);

                    Logger.logVerbose(TAG, "got phone verified " + response.AccountVerified);
                    Logger.logVerbose(TAG, "got facebook id " + response.getCurrentUser().FacebookId);
                  }

                  RegionManager.getInstance(SlyService.this)
                      .setCountries(response.getCountryCodes());
                  LocalizedStrings.getInstance(SlyService.this).addStrings(response.strings);

                  SharedPreferences preferences =
                      PreferenceManager.getDefaultSharedPreferences(SlyService.this);
                  SharedPreferences.Editor editor = preferences.edit();
                  // apply() updates the in-memory preferences at once and writes them to disk in
                  // the background.
                  editor.putInt("pref_notif_unread_count_server",
                      response.getNotificationCount()).apply();

                  Logger.logVerbose("Notif", "Got push tickle count of " + response
                      .getNotificationCount());

                  // Identify user in Mixpanel
                  if (saveUser != null && saveUser.getUserIdentity() != null && !saveUser
                      .getUserIdentity().isEmpty()) {
                    // The analytics identity is set only when the session has a non-null,
                    // non-empty user identity.
                    mixPanel.identify(saveUser.getUserIdentity());
                  }

                  String denName = response.getDenName();
                  // Den name and tag overwrite the stored values only when non-empty, so a
                  // response without them keeps the previous ones.
                  if (!TextUtils.isEmpty(denName)) {
                    editor.putString("pref_den_name", denName).apply();
                  }

                  String denTag = response.getDenTag();
                  if (!TextUtils.isEmpty(denTag)) {
                    editor.putString("pref_den_tag", denTag).apply();
                  }

                  if (response.Popup != null) {
                    // The popup is added only when the server sent one, so callers check for the
                    // key's presence.
                    bundle.putParcelable(EXTRA_POPUP, response.Popup);
                  }

                  // The score is put even when null, so the key is present after every successful
                  // tickle.
                  bundle.putString(EXTRA_KARMA, response.score);
                } catch (Throwable e) {
                  throw rethrow(e);
                }
              }

              // On failure, all stored state is left untouched, and this override does not call
              // super.onFailure.
              @Override public void onFailure(RetrofitError error) {
              }
            });
        break;

      case ACTION_CODE_RELOAD_PROMO:
        Logger.logVerbose(TAG, "action_code_reload_promo");
        // The promo object arrives under EXTRA_PROMOS even though it is a single Promo. The reload
        // request uses its content id.
        final Promo promoToReload = bundle.getParcelable(EXTRA_PROMOS);
        mClient.reload_promo(promoToReload.arguments.contentId,
            new SlyCallback<ReloadPromoResponse>(bundle, listener) {
              @Override public void onSuccess(ReloadPromoResponse response, Response response1) {
                // The new arguments replace those on the promo object read from the bundle.
                promoToReload.arguments = response.Arguments;
              }
            });
        break;

      case ACTION_CODE_LIKE:
        Logger.logVerbose(TAG, "action_code_like");
        final StreamItem likedIem = bundle.getParcelable(EXTRA_POST);
        // Likes are keyed by the parcelled item's id; the item itself is not changed here.
        mClient.like(likedIem.id, new SlyCallback<LikeResponse>(bundle, listener) {
          @Override public void onSuccess(LikeResponse likeResponse, Response response) {

          }

          @Override public void onFailure(RetrofitError error) {
            super.onFailure(error);
          }
        });
        break;
      // Unlike
      case ACTION_CODE_UNLIKE:
        Logger.logVerbose(TAG, "action_code_unlike");
        final StreamItem unlikedItem = bundle.getParcelable(EXTRA_POST);
        mClient.unlike(unlikedItem.id, new SlyCallback<UnlikeResponse>(bundle, listener) {
          @Override public void onSuccess(UnlikeResponse unlikeResponse, Response response) {
          }

          @Override public void onFailure(RetrofitError error) {
            super.onFailure(error);
          }
        });
        break;
      // Like Comment
      case ACTION_CODE_LIKE_COMMENT:
        Logger.logVerbose(TAG, "action_code_like_comment");
        final SecretComment likedComment = bundle.getParcelable(EXTRA_COMMENT);
        // Comment actions send the comment's post id and comment id as a pair.
        mClient.like_comment(likedComment.secretId, likedComment.commentId,
            new SlyCallback<LikeCommentResponse>(bundle, listener) {
              @Override public void onSuccess(LikeCommentResponse likeCommentResponse,
                  Response response) {
              }
            });
        break;
      // Unlike Comment
      case ACTION_CODE_UNLIKE_COMMENT:
        Logger.logVerbose(TAG, "action_code_unlike_comment");
        final SecretComment unlikedComment = bundle.getParcelable(EXTRA_COMMENT);
        mClient.unlike_comment(unlikedComment.secretId, unlikedComment.commentId,
            new SlyCallback<UnlikeCommentResponse>(bundle, listener) {
              @Override public void onSuccess(UnlikeCommentResponse unlikeCommentResponse,
                  Response response) {
              }
            });
        break;
      // Delete comment
      case ACTION_CODE_DELETE_COMMENT:
        Logger.logVerbose(TAG, "action_code_delete_comment");
        final SecretComment deleteComment = bundle.getParcelable(EXTRA_COMMENT);
        mClient.delete_comment(deleteComment.secretId, deleteComment.commentId,
            new SlyCallback<DeleteCommentResponse>(bundle, listener) {
              @Override public void onSuccess(DeleteCommentResponse deleteCommentResponse,
                  Response response) {
              }

              @Override public void onFailure(RetrofitError error) {
                super.onFailure(error);
              }
            });
        break;
      // Pull Bottom Feed!
      case ACTION_CODE_PULL_BOTTOM_FEED:
        Logger.logVerbose(TAG, "action_code_pull_bottom_feed");
        // Pages one space further with a single-entry multi-stream request. Its continuation token
        // is the one saved for this space, or null when none is stored.
        String spaceToPull = bundle.getString(EXTRA_SPACE_ID);
        SecretApi.MultiStream2Request multiStream2Request = new SecretApi.MultiStream2Request(this);
        SecretApi.StreamRequest streamRequest = new SecretApi.StreamRequest(this);
        streamRequest.Id = spaceToPull;
        // The request reads its token under ChatUtils.tokenKey, while onSuccess stores new tokens
        // under Id + "_token", so stream "abc" gives "abc_token". Paging only continues if the two
        // keys agree.
        String key = ChatUtils.tokenKey(spaceToPull);
        SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(SlyService.this);
        streamRequest.ContinuationToken = preferences.getString(key, null);
        multiStream2Request.setStreams(new SecretApi.StreamRequest[] { streamRequest });
        mClient.multiStream2(multiStream2Request, new SlyCallback<MultiStream2Response>(bundle,
            listener) {
          @SuppressLint("CommitPrefEdits") @Override
          public void onSuccess(MultiStream2Response multiStream2Response, Response response) {

            SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(SlyService.this);
            SharedPreferences.Editor edit = preferences.edit();
            // Stores one token per returned stream and commits synchronously on this pool thread,
            // so the next pull reads the new value. A null token removes the stored one, so that
            // pull starts without a token.
            for (StreamResponse streamResponse : multiStream2Response.Streams) {
              edit.putString(streamResponse.Id + "_token", streamResponse.ContinuationToken);
              edit.commit();
            }

            mUIThreadHandler.post(new Runnable() {
              @Override
              public void run() {
                // Each returned stream's posts and promos are appended to the bottom of that
                // stream in the cache.
                for (StreamResponse streamResponse : multiStream2Response.Streams) {
                  SecretCache.addToStreamBottom(streamResponse.Id, streamResponse.getPosts(),
                          streamResponse.getPromos());
                }
              }
            });
          }

          // Failure does nothing here: no token is saved and the cache is not touched.
          @Override public void onFailure(RetrofitError error) {
          }
        });
        break;

      // Comment!
      case ACTION_CODE_COMMENT:
        Logger.logVerbose(TAG, "action_code_comment");
        final StreamItem post = bundle.getParcelable(EXTRA_POST);
        String message = bundle.getString(EXTRA_MESSAGE);
        mClient.comment(post.id, message, new SlyCallback<CommentResponse>(bundle, listener) {
          @Override
          public void onSuccess(final CommentResponse response,
              Response response1) {
            mUIThreadHandler.post(new Runnable() {
              @Override
              public void run() {
                // The new comment is attached to the post in the cache on the main looper. The
                // bundle gets the comment and the server's title and message at once.
                SecretCache.postComment(post.id, response.Comment);
              }
            });
            bundle.putParcelable(EXTRA_COMMENT, response.Comment);
            bundle.putString(EXTRA_TITLE, response.ResponseTitle);
            bundle.putString(EXTRA_MESSAGE, response.ResponseMessage);
            // Success and failure are tracked as separate analytics events.
            mixPanel.trackEvent("Post Comment Success");
          }

          @Override
          public void onFailure(RetrofitError retrofitError) {
            mixPanel.trackEvent("Post Comment Failed");
          }
        });
        break;

      case ACTION_CODE_POST:
        // The pending post goes to the server as parcelled. On success, the server's invite and
        // rate-app hints are passed back to the caller.
        final PendingSecretPost postPost = bundle.getParcelable(EXTRA_POST);
        mClient.post(postPost, new SlyCallback<PostResponse>(bundle, listener) {
          @Override public void onSuccess(final PostResponse response, Response response1) {
            bundle.putBoolean(EXTRA_SHOULD_INVITE_FRIENDS, response.shouldInviteFriends);
            bundle.putBoolean(EXTRA_SHOULD_SHOW_RATE_DIALOG, response.shouldRateApp);
            bundle.putParcelable(EXTRA_RATE_COPY, response.rateAppCopy);

            HashMap<String, Object> properties = new HashMap<String, Object>();
            mixPanel.trackWithProperties("Compose Send Success", properties);
          }

          @Override public void onFailure(RetrofitError error) {
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
              }
            });
          }
        });
        break;

      case ACTION_CODE_PULL_NOTIFICATIONS:
        mClient.notifications(new SlyCallback<NotificationsResponse>(bundle, listener) {
          @Override public void onSuccess(final NotificationsResponse response,
              Response response1) {
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                // New notifications are added to the cache on the main looper.
                SecretCache.addNotifications(response.Notifications);
              }
            });
          }
        });
        break;

      case ACTION_CODE_REPORT_COMMENT:
        Logger.logVerbose(TAG, "action_code_report_comment");
        final SecretComment reported = bundle.getParcelable(EXTRA_COMMENT);
        mClient.report_comment(reported.secretId, reported.commentId,
            new SlyCallback<ReportCommentResponse>(bundle, listener) {
              @Override public void onSuccess(ReportCommentResponse reportCommentResponse,
                  Response response) {
                // The server's message for the report is passed back in EXTRA_MESSAGE.
                bundle.putString(EXTRA_MESSAGE, reportCommentResponse.Message);
              }
            });
        break;

      case ACTION_CODE_LOGIN:
        final String email = bundle.getString(EXTRA_EMAIL);
        final String password = bundle.getString(EXTRA_PASSWORD);
        final ClientLocation clientLocation1 = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
        final String selectedRegion1 = bundle.getString(EXTRA_SELECTED_PHONE_REGION);
        final String preferredLang = bundle.getString(EXTRA_PREFERRED_LANGUAGE);
        // The install id and device id are computed here rather than taken from the caller.
        mClient.login(email, password, clientLocation1, selectedRegion1, preferredLang,
            ChatUtils.getInstallId(this), ChatUtils.getDeviceId(this),
            new SlyCallback<LoginResponse>(bundle, listener) {
              @SuppressLint("CommitPrefEdits") @Override
              public void onSuccess(final LoginResponse response, Response response1) {
                SessionManager saveUser = SessionManager.getInstance(SlyService.this);
                // The logged-in user is persisted. The caller only learns whether the device id
                // was unrecognised.
                saveUser.saveUser(response.getCurrentUser());
                bundle.putBoolean(EXTRA_UNRECOGNIZED_ID, response.isUnrecognizedDeviceId());
              }
            });
        break;

      case ACTION_CODE_FORGOT_PASSWORD:
        String emailAddress = bundle.getString(EXTRA_EMAIL);
        mClient.forgot_password(emailAddress,
            new SlyCallback<RequestPasswordChangeResponse>(bundle, listener) {});
        break;

      case ACTION_CODE_FACEBOOK_LOGIN:
        // EXTRA_TOKEN supplies the first argument, EXTRA_USER the user, EXTRA_CONNECT the signup
        // flag and EXTRA_EXPIRY the expiry. A missing flag reads as false and a missing expiry as
        // 0.
        String password1 = bundle.getString(EXTRA_TOKEN);
        String fbUser = bundle.getString(EXTRA_USER);
        boolean signup = bundle.getBoolean(EXTRA_CONNECT);
        long expiration = bundle.getLong(EXTRA_EXPIRY);
        final String language = bundle.getString(EXTRA_PREFERRED_LANGUAGE);
        final String regionName = bundle.getString(EXTRA_SELECTED_PHONE_REGION);
        String signupSource = bundle.getString(EXTRA_SOURCE);

        mClient.fb_login_request(password1,
            fbUser,
            signup,
            expiration,
            language,
            regionName,
            signupSource,
            ChatUtils.getInstallId(this),
            ChatUtils.getDeviceId(this),
            new SlyCallback<FbLoginResponse>(bundle, listener) {
              @Override public void onSuccess(FbLoginResponse fbLoginResponse, Response response) {
                // The status is read back from the bundle. Only a result of exactly 200 saves the
                // session and fills in the unrecognised-device flag and the phone number, so any
                // other status leaves them unset.
                int statusCode = bundle.getInt(EXTRA_STATUS_CODE);
                if (statusCode == 200) {
                  if (fbLoginResponse.getCurrentUser() != null) {
                    SessionManager saveUser = SessionManager.getInstance(SlyService.this);
                    // A Facebook log-in is a log-in: the session it returns is kept, as after /login.
                    saveUser.saveUser(fbLoginResponse.getCurrentUser());
                  }
                  bundle.putBoolean(EXTRA_UNRECOGNIZED_ID, fbLoginResponse.isUnrecognizedDeviceId());
                  if (fbLoginResponse.getCurrentUser() != null) {
                    // The phone number is returned only when a current user came back.
                    bundle.putString(EXTRA_PHONE,fbLoginResponse.getCurrentUser().getPhoneNumber());
                  }
                }
              }
            });
        break;

      case ACTION_CODE_SIGNUP:
        String emailAddress2 = bundle.getString(EXTRA_EMAIL);
        String phoneNumber = bundle.getString(EXTRA_PHONE);
        String password2 = bundle.getString(EXTRA_PASSWORD);
        final ClientLocation clientLocation2 = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
        String selectedRegion2 = bundle.getString(EXTRA_SELECTED_PHONE_REGION);
        String preferredlanguage = bundle.getString(EXTRA_PREFERRED_LANGUAGE);

        // Signup sends email, phone and password along with location, region, language, install id
        // and device id, and persists the returned user on success.
        mClient.signup(emailAddress2,
            phoneNumber,
            password2,
            clientLocation2,
            selectedRegion2,
            preferredlanguage,
            ChatUtils.getInstallId(this),
            ChatUtils.getDeviceId(this),
            new SlyCallback<SignupResponse>(bundle, listener) {
              @Override public void onSuccess(SignupResponse signupResponse, Response response) {
                SessionManager saveUser = SessionManager.getInstance(SlyService.this);
                saveUser.saveUser(signupResponse.getCurrentUser());
              }
            });
        break;

      case ACTION_ADD_PHONE_NUMBER:
        String phoneToAdd = bundle.getString(EXTRA_PHONE);
        // Adding a phone number or an email reports only the status back to the caller.
        mClient.add_phone_number(phoneToAdd, new SlyCallback<AddPhoneNumberResponse>(bundle, listener) {});
        break;

      case ACTION_ADD_EMAIL:
        String email3 = bundle.getString(EXTRA_EMAIL);
        mClient.add_email(email3,new SlyCallback<AddEmailResponse>(bundle, listener){
        });
        break;

      case ACTION_SYNC_CONTACTS:

        SecretApi.OpaqueContact[] contacts = PhoneUtils.getContacts(this);
        // An empty contact list completes at once with the bundle unchanged, without a server
        // call.
        if (contacts.length > 0) {
          Logger.logVerbose(TAG, "Connecting contacts.");
          mClient.connect_contacts(contacts, new SlyCallback<ConnectContactsResponse>(bundle, listener) {
            @Override
            public void onSuccess(final ConnectContactsResponse response,
                Response response1) {
              try {
                Logger.logVerbose(TAG, "Got success for connecting contacts");
                String connectRequestId;
                connectRequestId = response.getStatusId();
                // The status id is stored in a static field of the reflectively loaded class and
                // read straight back for the follow-up call.
                ReflectLoader.load("o.ey").getField("\u037a").set(null, connectRequestId);

                // The follow-up uses a plain Retrofit Callback rather than a SlyCallback. Its
                // result is not written into the bundle, the listener learns nothing of it, and
                // its failure is ignored.
                mClient.stream_ready((String) ReflectLoader.load("o.ey").getField("\u037a").get(null),
                    new Callback<StreamReadyResponse>() {
                      @Override
                      public void success(StreamReadyResponse streamReadyResponse,
                          Response response) {
                        try {
                          int numFriends = streamReadyResponse.getNumFriends();
                          // The friend count from the follow-up is kept only in a static field.
                          ReflectLoader.load("o.ey").getField("\u1fbe").setInt(null, numFriends);
                        } catch (Throwable e) {
                          throw rethrow(e);
                        }
                      }

                      @Override
                      public void failure(RetrofitError error) {

                      }
                    });
              } catch (Throwable e) {
                throw rethrow(e);
              }
            }

            @Override public void onFailure(RetrofitError error) {
              super.onFailure(error);
            }
          });
        } else {
          Logger.logVerbose(TAG, "no contacts to connect, bailing");
          listener.onComplete(bundle);
        }
        break;

      case ACTION_ANSWER_POLL:
        String answer = bundle.getString(EXTRA_ANSWER);
        String postId2 = bundle.getString(EXTRA_POST_ID);
        // The answer comes first and the post id second in this call.
        mClient.answer_poll(answer, postId2, new SlyCallback<AnswerResponse>(bundle, listener) {
          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        break;


      case ACTION_POST_WARNING:
        // Prepares the pending post on this pool thread, covering image re-encoding, location and
        // face detection, before asking the server whether to warn about it. The post object is
        // modified in place before it is sent.
        final PendingSecretPost warningPost = bundle.getParcelable(EXTRA_POST);

        Bitmap mImageBitmap = null;

        // Image work happens only when an image is selected and a temp path exists. Otherwise, or
        // if decoding gives null, the else branch below deselects the image.
        if (warningPost.getImageSelected() && warningPost.tempFilePath != null) {
          Bitmap mBmTemp = ChatUtils.decodeSampledBitmap(new File(warningPost.tempFilePath));
          // The sampled bitmap is rotated according to the file's EXIF orientation, so detection
          // and upload see it upright.
          mImageBitmap = ChatUtils.rotateBitmapByExif(warningPost.tempFilePath, mBmTemp);
        }

        if (mImageBitmap != null) {
          FileOutputStream fOut = null;
          try {
            File imageFile;
            File file = ChatUtils.createImageFile(this);
            imageFile = file;
            fOut = new FileOutputStream(imageFile);

            // Re-encodes the image as JPEG at quality 20 out of 100 into a new file, which is
            // heavy compression.
            mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 20, fOut);
            fOut.close();
            // The Uri is parsed from the path part of the file's URI, so it holds a bare path with
            // no file scheme.
            warningPost.setPendingUri(Uri.parse(imageFile.toURI().getPath()));
          } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure while writing the file drops the image from the post instead of
            // failing the action.
            warningPost.setImageSelected(false);
          } finally {
            if (fOut != null) {
              try {
                fOut.close();
              } catch (IOException closeError) {
                closeError.printStackTrace();
              }
            }
          }
        } else {
          warningPost.setImageSelected(false);
        }

        // Set up the location
        LocationTracker tracker = LocationTracker.getInstance(this);
        // The location comes from the tracker at send time, not from the caller. Latitude,
        // longitude and the whole object all go onto the post.
        ClientLocation mClientLocation = tracker.getClientLocation(false);
        warningPost.setLat(mClientLocation.Latitude);
        warningPost.setLng(mClientLocation.Longitude);
        warningPost.setmLocation(mClientLocation);


        // Set up the faces (if there are any)
        if (mImageBitmap != null && warningPost.getImageTypeString() != null && !warningPost.getImageTypeString().equals(PendingSecretPost.ImageType.ImageTypeSearch
                .getImageType())) {
          // FaceDetector accepts only RGB_565 bitmaps, so a mutable 565 copy is made and the
          // original bitmap is left as it was.
          Bitmap myBitmap565 = mImageBitmap.copy(Bitmap.Config.RGB_565, true);
          FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
          FaceDetector faceDetector =
              new FaceDetector(myBitmap565.getWidth(), myBitmap565.getHeight(), MAX_FACES);
          // findFaces fills slots from the start and leaves the rest null. For example, two faces
          // found leaves slots 2 and 3 null, and output gets two entries.
          faceDetector.findFaces(myBitmap565, faces);
          List<Face> output = new ArrayList<Face>();
          for (FaceDetector.Face f : faces) {
            if (f != null) {
              Face face = new Face();
              face.Confidence = f.confidence();
              // Face size is estimated from the eye distance: width and height both take
              // eyesDistance. A face with eyes 40 px apart is sent as a 40 by 40 box whose
              // midpoint is the point between the eyes.
              face.Width = f.eyesDistance();
              PointF myEyesMidPoint = new PointF();
              f.getMidPoint(myEyesMidPoint);
              face.XMidpoint = myEyesMidPoint.x;
              face.YMidpoint = myEyesMidPoint.y;
              face.Height = face.Width;
              output.add(face);
            }
          }
          warningPost.setFaces(output.toArray(new Face[output.size()]));
        }

        mClient.post_warning(warningPost, new SlyCallback<PostWarningResponse>(bundle, listener) {
          @Override public void onSuccess(PostWarningResponse postWarningResponse,
              Response response) {
            // The warning decision, its texts, segment id and suggested spaces all come back in
            // the bundle for the caller's dialog.
            bundle.putBoolean(EXTRA_PREVENT_POSTING, postWarningResponse.PreventPosting);
            bundle.putString(EXTRA_TITLE, postWarningResponse.Title);
            bundle.putString(EXTRA_MESSAGE, postWarningResponse.Message);
            bundle.putString(EXTRA_PROCEED_BUTTON_TEXT, postWarningResponse.ProceedButtonText);
            bundle.putString(EXTRA_CANCEL_BUTTON_TEXT, postWarningResponse.CancelButtonText);
            bundle.putString(EXTRA_WARNING_ID, postWarningResponse.SegmentId);
            bundle.putParcelableArray(EXTRA_SPACES, postWarningResponse.Spaces);
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        break;

      case ACTION_IMAGE_SEARCH:
        // The image file path arrives under EXTRA_MESSAGE and the search text under EXTRA_QUERY.
        String filePath = bundle.getString(EXTRA_MESSAGE);
        String query = bundle.getString(EXTRA_QUERY);
        mClient.image_search(filePath, query, new SlyCallback<ImageSearchResponse>(bundle, listener) {
          @Override
          public void onSuccess(final ImageSearchResponse imageSearchResponse, Response response) {
            mUIThreadHandler.post(new Runnable() {
              @Override
              public void run() {
                // Image results are added to the cache on the main looper.
                SecretCache.addImageSearchResults(imageSearchResponse.Images);
              }
            });
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });

        break;

      case ACTION_CODE_FETCH_STREAMS:
        String streamIdToFetch = bundle.getString(EXTRA_SPACE_ID);
        // For this action, EXTRA_STREAM_ID carries a continuation token, not a stream id.
        String continuationToken = bundle.getString(EXTRA_STREAM_ID);
        ClientLocation streamLocation = bundle.getParcelable(EXTRA_CLIENT_LOCATION);

        Logger.logVerbose(TAG, "opening space " + streamIdToFetch + " " + continuationToken);
        // streamLocation must be non-null. Only a location whose set flag is true is sent;
        // otherwise null goes in its place.
        if (streamLocation.set) {
          Logger.logVerbose(TAG,"SENDING LOCATION: " + streamLocation.Latitude);
        } else {
          Logger.logVerbose(TAG,"NOT SENDING LOCATION " + streamLocation.Longitude);
        }
        mClient.fetch_streams(streamIdToFetch, continuationToken, streamLocation.set ? streamLocation : null, new SlyCallback<FetchStreamsResponse>(bundle, listener) {
          @Override public void onSuccess(final FetchStreamsResponse fetchStreamsResponse, Response response) {
            if (fetchStreamsResponse.Streams != null) {
              Logger.logVerbose(TAG,"got this many streams for " + streamIdToFetch + fetchStreamsResponse.Streams.size() + (fetchStreamsResponse.Streams.isEmpty() ? "" : fetchStreamsResponse.Streams.get(0)));
              mUIThreadHandler.post(new Runnable() {
                @Override public void run() {
                  // A space id means a list of substreams for that space. Without one, a non-empty
                  // token means a page of one substream, whose items come from the first returned
                  // stream. With neither, the response is dropped.
                  if (!TextUtils.isEmpty(streamIdToFetch)) {
                    SecretCache.addSubStreams(streamIdToFetch, fetchStreamsResponse.Streams, true);
                  } else if (!TextUtils.isEmpty(continuationToken) && !fetchStreamsResponse.Streams.isEmpty()) {
                    SecretCache.addSubstreamContent(continuationToken, fetchStreamsResponse.Streams.get(0).Items);
                  }
                }
              });
            }
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                // On failure, the stream content is marked as failed in the cache.
                SecretCache.failStreamContent();
              }
            });
          }
        });

        break;

      case ACTION_CODE_GET_ALL_STREAMS:
        ClientLocation spacesLocation = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
        mClient.list_spaces(spacesLocation, new SlyCallback<ListSpacesResponse>(bundle, listener) {
          @Override public void onSuccess(final ListSpacesResponse listSpacesResponse, Response response) {
            if(listSpacesResponse.spaces != null) {
              // On success, this action only logs the number of spaces returned.
              int numStreams = listSpacesResponse.spaces.size();
              Logger.logVerbose(TAG, "List Space Success: " + numStreams);
              mUIThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                }
              });
            }
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            if (retrofitError != null) {
              // The caller is flagged as logged out for an HTTP 401 response. It is also flagged
              // for a network error whose message is the HTTP stack's "No authentication
              // challenges found", which covers a 401 that surfaces as an error instead of a
              // response.
              if ((retrofitError.isNetworkError() && retrofitError.getMessage() != null && retrofitError.getMessage()
                  .contains("No authentication challenges found")) || (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus
                  () == 401)) {
                bundle.putBoolean(EXTRA_LOGGED_OUT, true);
              }
            }
          }
        });

        break;

        case ACTION_CODE_LIST_ALL_SPACES:
          ClientLocation allSpacesLocation = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
          mClient.list_all_spaces(allSpacesLocation, new SlyCallback<ListAllSpacesResponse>(bundle,listener){
            @Override
            public void onSuccess(final ListAllSpacesResponse listAllSpacesResponse, Response response) {

              // The nearby map URL is returned under EXTRA_FILENAME, and the space groups go to
              // the cache.
              bundle.putString(EXTRA_FILENAME, listAllSpacesResponse.NearbyMapUrl);

              mUIThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                  SecretCache.addSpaces(listAllSpacesResponse.SpaceGroups);
                }
              });
            }

            @Override public void onFailure(RetrofitError retrofitError) {
              if (retrofitError != null) {
                if ((retrofitError.isNetworkError() && retrofitError.getMessage() != null && retrofitError.getMessage()
                        .contains("No authentication challenges found")) || (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus
                        () == 401)) {
                  bundle.putBoolean(EXTRA_LOGGED_OUT, true);
                }
              }
            }
          });
          break;

      case ACTION_CODE_HELLO:

        ClientLocation clientLocation3 = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
        String userId = bundle.getString(EXTRA_USER);
        SessionManager sessionManager = SessionManager.getInstance(this);
        // The registration id comes from the session manager, not from the caller.
        String gcmId = sessionManager.getRegistrationId();

        mClient.hello(userId, "US", clientLocation3, gcmId, new SlyCallback<HelloResponse>(bundle, listener) {
          @Override public void onSuccess(HelloResponse helloResponse, Response response) {
            Logger.logVerbose("DAFUQ","SUCCESS HELLO: "+helloResponse.UserId);
            // The server-assigned user id goes back to the caller and into a new user saved in the
            // session. clear() is then called on the same session manager.
            bundle.putString(EXTRA_USER,helloResponse.UserId);
            SessionManager sessionManager = SessionManager.getInstance(SlyService.this);
            SecretUser user = new SecretUser();
            user.Id = helloResponse.UserId;
            sessionManager.saveUser(user);
            sessionManager.clear();
          }
          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        break;

      case ACTION_GET_EXPLORE_SPACES:

        ClientLocation clientLocation4 = bundle.getParcelable(EXTRA_CLIENT_LOCATION);
        mClient.exploreSpaces(clientLocation4,new SlyCallback<ExploreSpacesResponse>(bundle, listener){

          @Override public void onSuccess(final ExploreSpacesResponse exploreSpacesResponse, Response response) {
            mUIThreadHandler.post(new Runnable() {
              @Override
              public void run() {
                // The cache is populated before super.onSuccess runs its own handling.
                SecretCache.populateExploreSpaces(exploreSpacesResponse);
              }
            });
            super.onSuccess(exploreSpacesResponse, response);
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        break;

      case ACTION_SHOW_CHAT:
        // The secret id comes from EXTRA_SECRET_ID, the request id from EXTRA_SOCKET_ID and the
        // repost id from EXTRA_COMMENT.
        String secretID = bundle.getString(EXTRA_SECRET_ID);
        String requestID = bundle.getString(EXTRA_SOCKET_ID);
        String repostedID = bundle.getString(EXTRA_COMMENT);

        mClient.showChat(requestID,
            secretID,
            repostedID,
            new SlyCallback<StartChatResponse>(bundle, listener) {
          @Override public void onSuccess(final StartChatResponse startChatResponse,
              Response response) {
            Logger.logVerbose("DAFUQ","SHOW CHAT RESPONSE: "+startChatResponse.Chat.SessionId);
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                SecretCache.addChat(startChatResponse.Chat);
              }
            });
            // The new chat's session id is returned so the caller can open it. The chat itself is
            // added to the cache.
            bundle.putString(EXTRA_SESSION_ID,startChatResponse.Chat.SessionId);
            super.onSuccess(startChatResponse, response);
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            Logger.logVerbose("DAFUQ","SHOW CHAT RESPONSE FAILURE ");
            super.onFailure(retrofitError);
          }
        });
        break;

      case ACTION_SEND_MESSAGE:
        final String chatSessionID = bundle.getString(EXTRA_SESSION_ID);
        final String chatMessage = bundle.getString(EXTRA_MESSAGE);
        final String messageSecretID = bundle.getString(EXTRA_SECRET_ID);
        // An optional image to send comes as a Uri under EXTRA_FILENAME.
        Uri fileUri = bundle.getParcelable(EXTRA_FILENAME);

        // The catch rethrows anything unchanged, so wrapping the call adds no handling of its own.
        try {
        mClient.sendMessage(chatMessage,chatSessionID,fileUri,new SlyCallback<SendMessageResponse>(bundle, listener) {
          @Override public void onSuccess(final SendMessageResponse sendMessageResponse, Response response) {
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                // The conversation entry for this secret id and session is updated with the image
                // URL the server returns.
                SecretCache.updateConversationMessage(messageSecretID,sendMessageResponse.ImageUrl,chatSessionID);
              }
            });
          }
        });
        } catch (Throwable t) {
          throw rethrow(t);
        }

        break;

      case ACTION_CODE_GET_ALL_CHATS:
        mClient.getChatList(new SlyCallback<ChatListResponse>(bundle, listener) {
          @Override public void onSuccess(final ChatListResponse chatListResponse, Response response) {
            mUIThreadHandler.post(new Runnable() {
              @Override public void run() {
                // The full chat list goes to the cache before super.onSuccess runs.
                SecretCache.addAllChats(chatListResponse.Chats);
              }
            });

            super.onSuccess(chatListResponse, response);
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        break;

      case ACTION_CODE_OPEN_CHAT:
        String sessionID = bundle.getString(EXTRA_SESSION_ID);
        String socketID = bundle.getString(EXTRA_SOCKET_ID);
        // EXTRA_VIEW supplies the boolean passed to openChat; a missing value reads as false.
        boolean input = bundle.getBoolean(EXTRA_VIEW);

        mClient.openChat(socketID,sessionID,input,new SlyCallback<OpenChatResponse>(bundle, listener) {
          @Override public void onSuccess(final OpenChatResponse openChatResponse, Response response) {

            // A null response returns early, so neither the cache update nor super.onSuccess runs.
            if(openChatResponse == null){
              return;
            }else{
              mUIThreadHandler.post(new Runnable() {
                @Override public void run() {
                  SecretCache.addChatDetails(openChatResponse.Chat);
                }
              });
              super.onSuccess(openChatResponse, response);
            }
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        break;

      case ACTION_CODE_TYPING:
        // Typing and screenshot notices send only the chat session id.
        String chatSessionId = bundle.getString(EXTRA_SESSION_ID);

        try {
        mClient.typing(chatSessionId,new SlyCallback<TypingResponse>(bundle, listener) {
          @Override public void onSuccess(TypingResponse typingResponse, Response response) {
            super.onSuccess(typingResponse, response);
          }

          @Override public void onFailure(RetrofitError retrofitError) {
            super.onFailure(retrofitError);
          }
        });
        } catch (Throwable t) {
          throw rethrow(t);
        }

        break;

      case ACTION_CODE_REQUEST_PHONE_VERIFICATION:
        final String phoneToVerify = bundle.getString(EXTRA_PHONE);
        // The region comes from PhoneUtils, not from the caller. The boolean chooses between a
        // text request (false here) and a call (true in the next case).
        mClient.v3_request_phone_verification(phoneToVerify,
            PhoneUtils.getRegion(this),
            false /* don't use call notification */,
            new SlyCallback<V3AddPhoneNumberResponse>(bundle, listener) {
              @Override public void onSuccess(V3AddPhoneNumberResponse v2VerifyPhoneNumberResponse,
                  Response response) {
                Logger.logVerbose(TAG, "Request Phone verification success!");
              }

              @Override
              public void onFailure(RetrofitError error) {
                // The failure is logged only when a response exists; otherwise it passes silently.
                if (error != null && error.getResponse() != null) {
                  Logger.logVerbose(TAG, "Request Phone Verification failure!" + error
                      .getResponse().getReason() + " " + error.getResponse().getStatus());
                }
              }
            });

        break;

      case ACTION_CODE_REQUEST_PHONE_VERIFICATION_CALL:
        final String phoneToVerify2 = bundle.getString(EXTRA_PHONE);
        mClient.v3_request_phone_verification(phoneToVerify2,
            PhoneUtils.getRegion(this),
            true /* use call notification */,
            new SlyCallback<V3AddPhoneNumberResponse>(bundle, listener) {
              @Override public void onSuccess(V3AddPhoneNumberResponse v2VerifyPhoneNumberResponse,
                  Response response) {
                Logger.logVerbose(TAG, "Request Phone call success!");
              }

              @Override
              public void onFailure(RetrofitError error) {
                if (error != null && error.getResponse() != null) {
                  Logger.logVerbose(TAG, "Request Phone call failure!" + error
                      .getResponse().getReason() + " " + error.getResponse().getStatus());
                }
              }
            });

        break;

      case ACTION_CODE_SEND_PHONE_VERIFICATION:
        final String phoneToV3Verify = bundle.getString(EXTRA_PHONE);
        final String verificationCode = bundle.getString(EXTRA_CODE);

        // The code entered by the user is sent together with the phone number and the current
        // region.
        mClient.v3_send_phone_verification_code(phoneToV3Verify, PhoneUtils.getRegion(this), verificationCode,
            new SlyCallback<V3VerifyPhoneNumberResponse>(bundle, listener) {
              @Override
              public void onSuccess(V3VerifyPhoneNumberResponse v3VerifyPhoneNumberResponse,
                  Response response) {
              }

              @Override public void onFailure(RetrofitError error) {
              }
            });

        break;

      case ACTION_CODE_REPORT_CHAT:
        Logger.logVerbose(TAG, "action_code_report_chat");
        // The reported chat is identified by a secret id together with the session id.
        final String reportedChatId = bundle.getString(EXTRA_SECRET_ID);
        String sessId = bundle.getString(EXTRA_SESSION_ID);
        mClient.report_chat(reportedChatId, sessId,
            new SlyCallback<ReportChatResponse>(bundle, listener) {
              @Override public void onSuccess(ReportChatResponse reportChatResponse,
                  Response response) {
                bundle.putString(EXTRA_MESSAGE, reportChatResponse.Message);
              }
            });
        break;

      case ACTION_CODE_OPEN_SPACE:
        String spaceId = bundle.getString(EXTRA_SPACE_ID);
        // The open time sent to the server is this device's clock, in milliseconds, at the moment
        // of the request.
        long timestamp = System.currentTimeMillis();

        mClient.open_space(spaceId, timestamp, new SlyCallback<OpenSpaceResponse>(bundle, listener) {
          @Override public void onSuccess(OpenSpaceResponse openSpaceResponse, Response response) {

          }
        });
        break;

      case ACTION_CODE_LEAVE_CHAT:
        Logger.logVerbose(TAG, "action_code_leave_chat");
        final String sessionID1 = bundle.getString(EXTRA_SESSION_ID);
        mClient.leave_chat(sessionID1,new SlyCallback<LeaveChatResponse>(bundle, listener) {
          @Override public void onSuccess(LeaveChatResponse leaveChatResponse, Response response) {
            // Leaving a chat logs only the HTTP reason from the raw response.
            Logger.logVerbose("s","response "+response.getReason());
          }
        });
        break;

      case ACTION_CODE_DISLIKE:
        final StreamItem dislikedIem = bundle.getParcelable(EXTRA_POST);
        // Dislike, like it, is keyed by the parcelled item's id.
        mClient.dislike(dislikedIem.id, new SlyCallback<DislikeResponse>(bundle, listener) {
          @Override public void onSuccess(DislikeResponse dislikeResponse, Response response) {

          }
        });
        break;

      case ACTION_CODE_DOWNLOAD_IMAGE:
        String postIdentification = bundle.getString(EXTRA_POST_ID);

        // The download runs here because network I/O on the main thread is rejected by Android.
        // Post id "abc" gives the API base URL followed by "/ssi/abc".
        String imageURL = AppConfig.getApiBaseUrl() + "/ssi/" + postIdentification;
        try {
          Bitmap bmp = null;
          Logger.logVerbose(TAG, "Fetching " + imageURL);
          URL url = new URL(imageURL);
          InputStream imageStream = url.openConnection().getInputStream();
          try {
            // decodeStream gives null when the bytes are not a decodable image. In that case no
            // file is saved.
            bmp = BitmapFactory.decodeStream(imageStream);
          } finally {
            imageStream.close();
          }
          if (bmp != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            //Insert the image to mediaStore
            String imagePath =
                MediaStore.Images.Media.insertImage(SlyService.this.getContentResolver(), bmp,
                    "Secret-" + System.currentTimeMillis(), null);

            //Put the result back in the bundle to pass on to the onServiceResponse method
            bundle.putString(EXTRA_FILENAME, imagePath);
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
        // Completion is reported whether or not the download worked. After an IOException or an
        // undecodable download, EXTRA_FILENAME is absent.
        listener.onComplete(bundle);
        break;

      case ACTION_SCREENSHOT_DETECTED:
        String screenshotSessionID = bundle.getString(EXTRA_SESSION_ID);
        try {
        // The screenshot notice is sent for the given chat session.
        mClient.chat_screenshot(screenshotSessionID, new SlyCallback<ChatScreenshotResponse>(bundle, listener){});
        } catch (Throwable t) {
          throw rethrow(t);
        }
        break;

      case ACTION_CODE_DISMISS_SECRET:
        String secrId = bundle.getString(EXTRA_SECRET_ID);
        mClient.dismiss(secrId,new SlyCallback<DismissSecretResponse>(bundle, listener) {
          @Override public void onSuccess(DismissSecretResponse dismissSecretResponse, Response response) {
            // The server's message for the dismissal is passed back in EXTRA_MESSAGE.
            bundle.putString(EXTRA_MESSAGE,dismissSecretResponse.Message);
          }
        });
        break;

      case ACTION_CODE_CHAT_SEEN_IMAGE:
        String sessionIDSeen = bundle.getString(EXTRA_SESSION_ID);
        String tokenSeen = bundle.getString(EXTRA_TOKEN);
        String socket_id = bundle.getString(EXTRA_SOCKET_ID);

        // Arguments go in the order token, session id, socket id, which differs from the order in
        // which they are read.
        mClient.chat_image_seen(tokenSeen,sessionIDSeen,socket_id, new SlyCallback<ChatImageSeenResponse>(bundle, listener) {
          @Override public void onSuccess(ChatImageSeenResponse chatImageSeenResponse, Response response) {
            super.onSuccess(chatImageSeenResponse, response);
          }
        });


        break;

      // Codes with no case end here. Nothing runs and the listener is not called, so no reply is
      // sent and attemptStop is not reached for that start id.
      default:
        break;
    }
  }

  /**
   * Runs on the main thread. It marks one start id finished and stops the service only when no
   * recorded id is still pending. With ids 3 and 4 pending, finishing 3 leaves 4 false, so nothing
   * stops. Finishing 4 makes every entry true, so both ids are passed to stopSelf and the map is
   * cleared.
   */
  void attemptStop(int startId) {
    mStartIds.put(startId, true);
    boolean minus = true;
    for (Map.Entry<Integer, Boolean> entry : mStartIds.entrySet()) {
      if (!entry.getValue()) {
        minus = false;
        break;
      }
    }
    if (minus) {
      for (int key : mStartIds.keySet()) {
        // stopSelf(int) stops the service only when the id is the most recent start id, so passing
        // every recorded id makes sure that one is included.
        stopSelf(key);
      }

      // Clearing lets the next batch of starts be counted from scratch.
      mStartIds.clear();
    }
  }

  // Throws any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown as it is, whether
    // checked or not. Callers write throw rethrow(...) so the compiler treats the path as ended,
    // and the declared RuntimeException is never actually returned.
    throw (T) thrown;
  }
}
