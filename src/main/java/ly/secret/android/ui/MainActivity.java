/*
 * Hosts the app's main screen: a two-page pager with a space menu on page 0 and a content page on
 * page 1, which stacks one TabSelection per space and a messages inbox, with only one of them
 * visible at a time. Incoming intent extras are queued in mPendingExtras and carried out by
 * handlePending, either at once while the screen is running or on the next resume. Nested
 * listeners react to cache updates, local edits and API responses by redirecting calls to
 * whichever stream view is current. The cache listener and the notification receiver are
 * registered in onResume and released in onPause.
 */
package ly.secret.android.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.apache.http.HttpStatus;

import java.io.File;
import java.util.HashMap;

import ly.secret.android.R;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Popup;
import ly.secret.android.model.RateAppCopy;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretCacheUpdatesListener;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.Space;
import ly.secret.android.model.SpaceGroup;
import ly.secret.android.model.Stream;
import ly.secret.android.model.StreamItem;
import ly.secret.android.service.SlyGcmIntentService;
import ly.secret.android.utils.KeyboardUtils;

import app.ui.ActiveTabHelper;
import app.ui.ApiResponseListener;
import app.ui.ChatUtils;
import app.ui.IntentConsumer;
import app.ui.BlockAuthorConfirmAction;
import app.ui.BlockAuthorListener;
import app.ui.ChoiceDialog;
import app.ui.CrashReporter;
import app.ui.DismissDialogListener;
import app.ui.FeedActionListener;
import app.ui.GcmRegistry;
import app.ui.LocalizedStrings;
import app.ui.LocationTracker;
import app.ui.Logger;
import app.ui.MessagesInboxView;
import app.ui.PostAction;
import app.ui.ReflectLoader;
import app.ui.ReportAbuseListener;
import app.ui.ReportInappropriateListener;
import app.ui.ReportSelfHarmListener;
import app.ui.ReportSpamListener;
import app.ui.ReportUninterestingListener;
import app.ui.SecretCacheStore;
import app.ui.SessionManager;
import app.ui.ShareDialogHelper;
import app.ui.SpaceListView;
import app.ui.SpaceUtils;
import app.ui.StreamOpenTask;
import app.ui.TabSelection;

public class MainActivity extends AbstractSecretActivity implements FeedActionListener, GcmRegistry.RegistrationListener, SlidingMenu.OnClosedListener, SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, IntentConsumer {

	public static final String EXTRA_SPACE_ID = "arg_stream_id";
	public static final String EXTRA_POST_ID = "extra_post_id";
	/**
	 * Uses the same key string as EXTRA_COMMENT_ID, so both name one extra; handlePending reads
	 * the chat id for "push_chat" through EXTRA_COMMENT_ID.
	 */
	public static final String EXTRA_CHAT_ID = "extra_comment_id";
	public static final String EXTRA_COMMENT_ID = "extra_comment_id";
	public static final String EXTRA_ACTION_GOTO = "extra_action_goto";

	@Deprecated
	public static final String EXTRA_GO_TO_STREAM = "extra_go_to_stream";
	/**
	 * Still read by handlePending: when no goto action is given, a value here is copied to
	 * EXTRA_POST_ID and opened as "push_lightbox_activity".
	 */
	@Deprecated
	public static final String EXTRA_SECRET_ID = "extra_secret_id";
	@Deprecated
	public static final String EXTRA_SIGN_UP = "extra_sign_up";
	@Deprecated
	public static final String EXTRA_GO_TO_NOTIFS = "extra_go_to_notifs";
	@Deprecated
	public static final String EXTRA_SYSTEM_NOTIF_TYPE = "extra_from_system_notif";

	public static final int REQUEST_CODE_FACEBOOK = 64206;
	public static final int REQUEST_CODE_POSTING_GUIDELINES = 92921;
	public static final int REQUEST_CODE_SETTINGS = 993123;
	public static final int REQUEST_CODE_COMPOSE = 2341999;

	protected ShareDialogHelper mShareActions;
	/**
	 * The stream view most recently shown for a non-messages space; while the messages inbox is
	 * showing it stays hidden but still receives the calls routed to the current stream.
	 */
	private TabSelection mCurrentStreamView;
	private RelativeLayout mContent;
	private SpaceListView mPhoenixMenuView;
	/**
	 * One TabSelection per space id, each a full-size child of mContent; inflateAndAddStreamView
	 * creates each one once, and showSpace switches their visibility.
	 */
	private HashMap<String, TabSelection> mPhoenixStreamViews;
	private ContentReceiver mReceiver;
	/**
	 * Extras waiting for handlePending; each new intent overwrites them, and handlePending nulls
	 * them before acting, so each bundle is acted on at most once.
	 */
	private Bundle mPendingExtras;
	private String mCurrentStreamId;
	/**
	 * One-shot flag: set by a lightbox push in handlePending, then read and cleared by
	 * onPostLoaded, which opens the loaded post.
	 */
	private boolean mShowLightboxWhenReady;
	private MessagesInboxView mMessagesInboxView;
	private ViewPager mMainViewPager;
	/**
	 * Overlay covering the content until either onSpaceContentUpdated or onSessionLoaded hides it.
	 */
	private View mCover;
	private MainPagerAdapter mMainPagerAdapter;
	private SecretCacheUpdatesListener mCacheListener;
	private Handler mHandler;
	/**
	 * Stamped only in onCreate; onResume compares against it to decide whether client info is
	 * older than a minute.
	 */
	private long mLastListSpacesFetchTime;

	public MainActivity() {
		// The Handler binds to the thread that constructs the activity, the main thread, so the
		// delayed StreamOpenTask in onPostSubmitted runs on the UI thread.
		mHandler = new Handler();
		mShowLightboxWhenReady = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the superclass sets mAbort nothing below is built; onResume and onPause test the
		// same flag before touching views or the receiver.
		if (mAbort) {
			return;
		}

		setContentView(R.layout.phoenix);

		// The disk cache is loaded only when memory holds no spaces, so a process that already has
		// spaces keeps them.
		if (SecretCache.getSpaces().size() == 0) {
			SecretCacheStore.loadFromDiskAsync(this);
		}

		mContent = new RelativeLayout(this);
		mPhoenixStreamViews = new HashMap<String, TabSelection>();
		// "nearby" is the initial space: its view is created up front, made current, and
		// registered in the map so inflateAndAddStreamView will not duplicate it.
		TabSelection streamView = new TabSelection(this, "nearby", this, false);
		mCurrentStreamId = "nearby";
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mContent.addView(streamView, params);
		mPhoenixStreamViews.put("nearby", streamView);
		mCurrentStreamView = streamView;


		// The constructor declares Throwable; it is rethrown undeclared, like the reflective calls below.
		try {
			mMessagesInboxView = new MessagesInboxView(this, this, this);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		mMessagesInboxView.setVisibility(View.GONE);
		// The inbox shares the content layout params and starts hidden; showSpace("messages")
		// makes it visible.
		mContent.addView(mMessagesInboxView, params);

		mPhoenixMenuView = new SpaceListView(this, this);

		mAppSessionListener = new MainApiListener();
		mLocalUpdatesListener = new LocalUpdatesListener();
		mCacheListener = new CacheUpdatesListener();
		mShareActions = new ShareDialogHelper(this);

		// o.kb is loaded by name; failures are rethrown as their cause
		try {
			Object instance;
			try {
				// Calls the static method taking a Context; its result is the receiver for the
				// no-argument call below.
				instance = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, this);
			} catch (Throwable e) {
				// Method.invoke wraps an exception thrown by the called method in
				// InvocationTargetException; rethrowing getCause surfaces that original exception
				// instead of the wrapper.
				throw e.getCause() != null ? e.getCause() : e;
			}
			try {
				ReflectLoader.loadClass("o.kb").getMethod("\u02ca").invoke(instance);
			} catch (Throwable e) {
				throw e.getCause() != null ? e.getCause() : e;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		// Registration only starts when no device token is known; onDone later receives the token,
		// removes this listener and calls tickle.
		if (TextUtils.isEmpty(mApnsDeviceToken)) {
			Logger.logVerbose("s", "no gcm token, calling to register");
			GcmRegistry.addListener(this);
			try {
				GcmRegistry.initRegistry(this);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
		Logger.logVerbose("DAFUQ", "My user ID: " + ChatUtils.getDeviceId(this));
		if (SessionManager.getInstance(MainActivity.this).isSessionActive())
			mAppController.fetchSecretsSince(System.currentTimeMillis(), false);

		mCover = findViewById(R.id.cover);
		mMainViewPager = (ViewPager) findViewById(R.id.main_view_pager);
		mMainPagerAdapter = new MainPagerAdapter();
		mMainViewPager.setAdapter(mMainPagerAdapter);
		mMainViewPager.setOnPageChangeListener(this);
		// Page 1 is the content page; setting it without animation means the screen opens on
		// content, not on the menu.
		mMainViewPager.setCurrentItem(1, false);
		Logger.logVerbose("s", "COVERING");

		mAppController.refreshClientInfo();
		// Together with refreshClientInfo this starts the one-minute window that onResume checks.
		mLastListSpacesFetchTime = System.currentTimeMillis();
		mReceiver = new ContentReceiver();

		// Runs last so that every view and listener handlePending may use already exists.
		handleIntent(getIntent());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);

	}

	/**
	 * Null intents or intents without extras leave any earlier pending extras untouched.
	 */
	public void handleIntent(Intent intent) {
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		// Extras are stored here and acted on in handlePending: at once while this screen runs (a
		// link tapped in a comment), else on resume. An intent that arrives before the earlier
		// extras are handled replaces them.
		mPendingExtras = extras;
		// "pref_app_running" is true only between onResume and onPause; otherwise the extras wait
		// for onResume to call handlePending.
		if (mPrefs.getBoolean("pref_app_running", false))
			handlePending();

	}

	@Override
	protected void onResume() {

		// mPausedByNewActivity marks a return from one of this app's own screens; session start,
		// tickle and the stale-info refresh happen only when the app is coming back from outside.
		if(!mPausedByNewActivity)
			mAppController.startSession();

		Adjust.onResume(this);
		if (!mPausedByNewActivity)
			tickle();

		// Example: 90000 ms since onCreate is more than 60000, so client info is refreshed. The
		// timestamp is not restamped here, so after the first minute every such resume triggers a
		// refresh.
		if ((!mPausedByNewActivity)&& System.currentTimeMillis() - mLastListSpacesFetchTime > 60000) {
			mAppController.refreshClientInfo();
		}

		super.onResume();

		// Returning here also skips registering the receiver, which matches onPause skipping
		// unregisterReceiver under the same flag.
		if (mAbort) return;
		mPrefs.edit().putBoolean("pref_app_running", true).apply();
		SecretCache.registerCacheUpdateListener(mCacheListener);

		Logger.logVerbose("s", SessionManager.getInstance(this).getUserId() + " <---- userid");

		IntentFilter f = new IntentFilter();
		f.addAction(SlyGcmIntentService.BROADCAST_NOTIFICATION_COUNT);
		registerReceiver(mReceiver, f);
		// While a phone verification is left unfinished, the verification screen is resumed and
		// pending extras stay queued until a later resume.
		if(PreferenceManager.getDefaultSharedPreferences(this).contains("state_mid_verification")) {
			startActivityForResult(new Intent(this, PhoenixPhoneVerifyActivity.class), PhoenixPhoneVerifyActivity.REQUEST_CODE_PHONE_VERIFICATION);
		} else {
			handlePending();
		}

		mMessagesInboxView.onResume();

	}

	@Override
	protected void onPause() {
		// Cache updates stop reaching this screen while paused; the listener is added again in
		// onResume.
		SecretCache.unregisterCacheUpdateListener(mCacheListener);
		// The cache is written to disk and the session ended only when leaving the app, not when
		// one of its own screens opens on top.
		if (!mPausedByNewActivity)
			SecretCacheStore.saveToDisk(this);

		if (!mPausedByNewActivity)
			mAppController.endSession(null);

		if (!mAbort) {
			unregisterReceiver(mReceiver);

			mMessagesInboxView.onPause();
		}

		// Cleared so handleIntent queues extras instead of acting while the screen is not running.
		mPrefs.edit().putBoolean("pref_app_running", false).apply();
		super.onPause();

		Adjust.onPause();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the tab helper is cleared while the activity is still
		// valid.
		ActiveTabHelper.clearDefaultTabs(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// These results go to whichever view is in front: the inbox if visible, else the open post
		// details, else the current stream's tabs.
		case REQUEST_CODE_POSTING_GUIDELINES:
		case 1:
		case 2:
			if (mMessagesInboxView.getVisibility() == View.VISIBLE)
				mMessagesInboxView.onActivityResult(requestCode, resultCode, data);
			else if (mCurrentStreamView.getDetails().isDetailsOpen())
				mCurrentStreamView.likePostResult(requestCode, resultCode, data);
			else
				mCurrentStreamView.forwardTabsResult(requestCode, resultCode, data);
			break;
		case REQUEST_CODE_COMPOSE:
			switch (resultCode) {
			// The pending post is assigned to the current stream's space before being sent; both
			// StreamId and SpaceId get that same id.
			case RESULT_OK:
				PendingSecretPost pending = data.getParcelableExtra("extra_pending");
				pending.generateLocalData(this);
				pending.StreamId = pending.SpaceId = mCurrentStreamView.getSpaceId();
				mAppController.postSecret(pending.SpaceId, pending);
				mCurrentStreamView.hideTabs();
				super.onActivityResult(requestCode, resultCode, data);
				// Returns after calling super itself, so the super call at the end of the method
				// is not reached a second time.
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		case PhoenixPhoneVerifyActivity.REQUEST_CODE_PHONE_VERIFICATION:
			// Only a successful verification clears the requirement and opens "friends"; a
			// cancelled one changes nothing.
			if (resultCode == RESULT_OK) {
				// clear the requirement on the friends space after signup
				if (SecretCache.getSpaceFromId("friends") != null) {
					SecretCache.getSpaceFromId("friends").requirement = null;
				} else {
					CrashReporter
							.reportError(new RuntimeException(
									"After returning from signup, friend space was null. Num spaces:" + SecretCache.getSpacesSize()));
				}

				// showSpace checks hasRequirement before switching, and the requirement field was
				// cleared just above.
				showSpace("friends");
				mAppController.refreshClientInfo();
			}
			break;

		// Coming back from location settings refreshes client info whatever the result code.
		case PhoenixSplashActivity.REQUEST_CODE_LOCATION_SETTINGS:
			mAppController.refreshClientInfo();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back presses are consumed in order: on the menu page, the karma panel closes first,
		// otherwise the pager returns to content; then the stream view, then the inbox; only if
		// none handles the press does the activity's default apply.
		if (mMainViewPager.getCurrentItem() == 0) {
			if (mPhoenixMenuView.closeKarma())
				return;
			mMainViewPager.setCurrentItem(1, true);
			return;
		}
		if (mCurrentStreamView.getVisibility() == View.VISIBLE && mCurrentStreamView.onBackPressed())
			return;
		if (mMessagesInboxView.getVisibility() == View.VISIBLE && mMessagesInboxView.handleBackPressed())
			return;

		super.onBackPressed();
	}

	@Override
	public void onDone(String apnsDeviceToken) {
		Logger.logVerbose("s", "completed GCM registration, calling tickle again.");
		// The token is stored before tickle so the repeated call has it; removing the listener
		// stops further callbacks to this activity.
		this.mApnsDeviceToken = apnsDeviceToken;
		GcmRegistry.removeListener(this);
		tickle();
	}

	@Override
	public void onClosed() {
		// Mirrors onPageSelected for page 1: re-shows the current space, or the inbox and marks
		// chats read when "messages" is current.
		KeyboardUtils.hideKeyboard(mCurrentStreamView);

		if (mCurrentStreamId.equals("messages")) {
			mMessagesInboxView.show(null);
			mAppController.markChatsRead();
		} else {
			mCurrentStreamView.showSpace(mCurrentStreamId);
			mCurrentStreamView.setUpdatesEnabled(true);
			for (TabSelection v : mPhoenixStreamViews.values()) {
				v.updateActionBar();
			}
		}
	}

	private void handlePending() {
		if (mPendingExtras != null) {
			Bundle extras = mPendingExtras;
			mPendingExtras = null;
			// An explicit goto action overrides the legacy post-id extra.
			String action = extras.getString(EXTRA_ACTION_GOTO);
			// A link to a post names only the post; it opens as a post push does.
			if (action == null && extras.getString(EXTRA_SECRET_ID) != null) {
				action = "push_lightbox_activity";
				extras.putString(EXTRA_POST_ID, extras.getString(EXTRA_SECRET_ID));
			}

			if (action == null)
				return;
			switch (action) {
			case "push_chat":
				// The messages view is made sure to exist before showSpace switches to the inbox
				// with the given chat id.
				inflateAndAddStreamView("messages");
				String chatId = extras.getString(EXTRA_COMMENT_ID);
				showSpace("messages", chatId);
				// The chat's notification is dismissed using the chat id's hashCode as its
				// notification id; onPostLoaded dismisses post notifications the same way.
				mAppController.dismissNotification(chatId.hashCode());
				mAppController.markChatsRead();
				break;
			case "push_activity":
				inflateAndAddStreamView("activity");
				mAppController.dismissNotification(13131);
				showSpace("activity");
				// Updates are paused for the activity stream after a push opens it.
				mCurrentStreamView.setUpdatesEnabled(false);
				break;
			case "push_lightbox_activity":
				inflateAndAddStreamView("activity");
				showSpace("activity");
				String postId = extras.getString(EXTRA_POST_ID);
				if (SecretCache.getSecretFromId(postId) == null) {
					StreamItem p = new StreamItem();
					p.id = postId;
				}
				// The post is not opened here; fetchComments starts a load, and onPostLoaded opens
				// it in the lightbox once it arrives and clears this flag.
				mShowLightboxWhenReady = true;
				showSpace("activity");
				mAppController.fetchComments(postId, true, -1, LocationTracker.getInstance(this).getClientLocation(false));
				break;
			case "push_spaces":
				// Opens the menu page; "nearby" is not "activity", so showMenu skips the
				// activity-tab reset.
				showMenu("nearby");
				mAppController.dismissNotification(13131);
				break;
			// Same handling as "push_lightbox_activity", except showSpace("activity") runs only
			// once.
			case "push_lightbox_activity_comments":
				inflateAndAddStreamView("activity");

				postId = extras.getString(EXTRA_POST_ID);
				if (SecretCache.getSecretFromId(postId) == null) {
					StreamItem p = new StreamItem();
					p.id = postId;
				}
				mShowLightboxWhenReady = true;
				showSpace("activity");
				mAppController.fetchComments(postId, true, -1, LocationTracker.getInstance(this).getClientLocation(false));

				break;
			default:
				break;
			}

		}
	}

	private void inflateAndAddStreamView(String spaceId) {
		// Idempotent per space id: a second call for the same id adds nothing. The boolean passed
		// to TabSelection is true only for "friends".
		if (!mPhoenixStreamViews.containsKey(spaceId)) {
			TabSelection v = new TabSelection(this, spaceId, this, "friends".equals(spaceId));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mContent.addView(v, params);
			mPhoenixStreamViews.put(spaceId, v);
			// New views stay hidden unless they belong to the space currently shown, so bulk
			// inflation from onSpacesListUpdated leaves the visible view unchanged.
			if (!mCurrentStreamId.equals(spaceId))
				v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only fetches chat sessions while the inbox is both visible and the
		// current space.
		if (mMessagesInboxView.getVisibility() == View.VISIBLE && mCurrentStreamId.equals("messages"))
			mAppController.fetchChatSessions();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Logger.logVerbose("DAFUQ", "Page selected:------------------------------------------------ " + position);
		// Only arriving on the content page re-shows content; page 0 is the menu and needs no
		// update here.
		if (position == 1) {

			KeyboardUtils.hideKeyboard(mCurrentStreamView);

			if (mCurrentStreamId.equals("messages")) {
				mMessagesInboxView.show(null);
				mAppController.markChatsRead();
			} else {
				mCurrentStreamView.showSpace(mCurrentStreamId);
				mCurrentStreamView.setUpdatesEnabled(true);
				for (TabSelection v : mPhoenixStreamViews.values()) {
					v.updateActionBar();
				}
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onInteractionEvent(String secretId, PostAction action) {
		switch (action) {
		case Flag:
			// Flag opens the report dialog, Subscription toggles the follow state, and Share
			// builds text from the post; other actions are ignored.
			reportContentDialog(secretId);
			break;
		case Subscription:
			toggleSubscription(secretId);
			break;
		case Share:
			mMixPanel.trackEvent("Share Pressed");
			StreamItem cmt = SecretCache.getSecretFromId(secretId);
			String postBody = cmt.message;
			// The share link comes from the R.string.share_url format filled with the post id, and
			// it is passed as the handle prefix to share.
			String handlePrefix = LocalizedStrings.getInstance(this).getFormattedString(R.string.share_url, cmt.id);
			share(postBody, handlePrefix);
			break;

		default:
			break;
		}

	}

	@Override
	public void showSpace(String spaceId) {
		showSpace(spaceId, null);
	}

	public void dealWithRequirement(Space s) {
		// Only these two requirement values send the user to phone verification; for any other
		// requirement showSpace has already returned, so nothing happens.
		if ("verified-account".equals(s.requirement) || "facebook".equals(s.requirement)) {
			Intent i = new Intent(this, PhoenixPhoneVerifyActivity.class);
			i.putExtra("e_source", "Space Requirement");
			startActivityForResult(i, PhoenixPhoneVerifyActivity.REQUEST_CODE_PHONE_VERIFICATION);
		}
	}

	/**
	 * streamId is used only for "messages", where it selects the chat the inbox opens; other
	 * spaces ignore it.
	 */
	public void showSpace(String spaceId, String streamId) {
		Space s = SecretCache.getSpaceFromId(spaceId);
		// Unknown ids are ignored, so a space not yet in SecretCache cannot be shown.
		if (s == null)
			return;
		if (s.hasRequirement()) {
			dealWithRequirement(s);
			return;
		}
		// Set before the branch so callbacks such as onSpaceContentUpdated and onRefresh route by
		// the new space.
		mCurrentStreamId = spaceId;

		Logger.logVerbose("s", "showing space " + spaceId + " chatId? " + streamId);
		mPhoenixMenuView.setActiveRow(spaceId);

		// The previous stream view is hidden before the new one is chosen; for "messages" it stays
		// as mCurrentStreamView while hidden.
		mCurrentStreamView.setVisibility(View.GONE);
		mCurrentStreamView.setupActionBar();
		if (mCurrentStreamId.equals("messages")) {
			mAppController.fetchChatSessions();
			mMessagesInboxView.setVisibility(View.VISIBLE);
			mMessagesInboxView.show(streamId);
		} else {
			mMessagesInboxView.setVisibility(View.GONE);
			TabSelection v = mPhoenixStreamViews.get(spaceId);
			// A space listed after startup may have no view yet; it is inflated here, and since
			// mCurrentStreamId already equals spaceId the view is not hidden.
			if (v == null) {
				inflateAndAddStreamView(spaceId);
				v = mPhoenixStreamViews.get(spaceId);
			}
			v.refreshTabs();
			v.setVisibility(View.VISIBLE);
			mCurrentStreamView = v;
			mCurrentStreamView.hideTabs();
		}
		// The space is marked read and the pager moves to content whichever branch ran.
		SecretCache.markSpaceRead(spaceId);

		mMainViewPager.setCurrentItem(1, true);
	}

	@Override
	public void startActivity(int requestCode) {
		// Only REQUEST_CODE_SETTINGS launches anything; other codes are ignored.
		switch (requestCode) {
		case REQUEST_CODE_SETTINGS:
			startActivityForResult(new Intent(this, PhoenixSettingsActivity.class), REQUEST_CODE_SETTINGS);
			break;
		default:
			break;
		}
	}

	@Override
	public void showMenu(String currentSpaceId) {
		KeyboardUtils.hideKeyboard(mCurrentStreamView);
		// Asked to show the menu from "activity", the stream first resets to its first activity
		// tab.
		if ("activity".equals(currentSpaceId)) {
			mCurrentStreamView.showActivityFirstTab();
		}
		mMainViewPager.setCurrentItem(0, true);
	}

	@Override
	public void unsubscribe(String secretId) {
		// Unsubscribing is sent as blockPost and subscribing as flagPost; toggleSubscription uses
		// the same pairing.
		mAppController.blockPost(secretId);
	}

	@Override
	public void subscribe(String secretId) {
		mAppController.flagPost(secretId);
	}

	@Override
	public void onPost() {
		mCurrentStreamView.getTitleBar().setComposing(false);
		mCurrentStreamView.onTabSelected(TabSelection.Tab.FIRST);
	}

	private void toggleSubscription(String secretId) {
		StreamItem secret = SecretCache.getSecretFromId(secretId);
		// The local subscribed flag changes before the request is sent, so the UI reflects the new
		// state right away.
		if (!secret.subscribed) {
			secret.subscribed = true;
			mAppController.flagPost(secret.id);
		} else {
			secret.subscribed = false;
			mAppController.blockPost(secret.id);
		}
	}

	private void reportContentDialog(String secretId) {

		// The dialog builds its listeners from secret.id, so the post must be present in
		// SecretCache.
		final StreamItem secret = SecretCache.getSecretFromId(secretId);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.feed_flag_preferences);
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;

		LinearLayout dismiss = (LinearLayout) dialog.findViewById(R.id.feed_flag_button_layout);
		TextView spam = (TextView) dialog.findViewById(R.id.spam);
		TextView inappropriate = (TextView) dialog.findViewById(R.id.inappropriate);
		TextView abuse = (TextView) dialog.findViewById(R.id.bullying);
		TextView uninteresting = (TextView) dialog.findViewById(R.id.not_interesting);
		TextView harm = (TextView) dialog.findViewById(R.id.selfharm);
		TextView block = (TextView) dialog.findViewById(R.id.block_author);

		// Each option receives the post id and the dialog, so a chosen option can act and then
		// dismiss the dialog.
		dismiss.setOnClickListener(new DismissDialogListener(this, dialog));
		spam.setOnClickListener(new ReportSpamListener(this, secret.id, dialog));
		inappropriate.setOnClickListener(new ReportInappropriateListener(this, secret.id, dialog));
		abuse.setOnClickListener(new ReportAbuseListener(this, secret.id, dialog));
		uninteresting.setOnClickListener(new ReportUninterestingListener(this, secret.id, dialog));
		harm.setOnClickListener(new ReportSelfHarmListener(this, secret.id, dialog));
		block.setOnClickListener(new BlockAuthorListener(this, secret.id, dialog));
		// Exceptions from show are logged rather than propagated, so a failed display leaves the
		// screen running.
		try {
			dialog.show();
		} catch (Exception e) {
			Logger.logError("PhoenixActivity", e.getLocalizedMessage());
		}

	}

	public final void reportContent(String id, String reason) {

		mAppController.reportPostContent(id, reason);

	}

	public final void blockAuthorDialog(String userId, Dialog dialog) {
		FragmentManager fm = getFragmentManager();
		// The trailing 0 is passed to ChoiceDialog as given; confirming runs
		// BlockAuthorConfirmAction with the user id and the report dialog.
		ChoiceDialog dlg = ChoiceDialog.newInstanceFromResources(this, R.string.secret_report_block_title, R.string.secret_report_block_message, R.string.secret_report_block, android.R.string.cancel, 0);
		dlg.setCallback(new BlockAuthorConfirmAction(this, userId, dialog));
		dlg.show(fm, "dialog");
	}

	public final void blockAuthor(String userId) {
		// Blocking an author is sent to the controller as hidePost with the user id.
		mAppController.hidePost(userId);
	}

	public void share(String postBody, String handlePrefix) {
		// A null result from truncateForShare becomes an empty body, so the share dialog always
		// receives a string.
		String shareBody = ChatUtils.truncateForShare(postBody, handlePrefix);
		if (shareBody != null) {
			shareBody = shareBody.trim();
		} else
			shareBody = "";

		mShareActions.showShareDialog(shareBody, handlePrefix);
	}

	// Opens the compose screen; its result comes back under REQUEST_CODE_COMPOSE.
	public void beginCompose(Bundle extras) {
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, REQUEST_CODE_COMPOSE);
	}

	public void refreshStream(boolean scrollToTop, boolean showProgress) {
		// Only refreshes the current stream's sub-streams; the two flags are accepted but not
		// consulted.
		mCurrentStreamView.refreshSubStreams();
	}

	public void hidePromo(View promoView, String promoId) {
		promoView.setVisibility(View.GONE);
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes the cast unchecked, so the original Throwable is thrown unchanged.
		// Declaring a RuntimeException return lets callers write throw sneakyThrow(t), which the
		// compiler accepts as ending the path.
		throw (T) thrown;
	}

	class CacheUpdatesListener extends SecretCacheUpdatesListener {

		private CacheUpdatesListener() {
		}

		@Override
		public void onSpaceContentUpdated() {
			// Content updates go to the inbox when "messages" is current, otherwise to the current
			// stream's tabs; both paths lift the startup cover.
			if (mCurrentStreamId.equals("messages")) {
				mMessagesInboxView.updateList();
			} else {
				mCurrentStreamView.resetTabs();
			}
			mCover.setVisibility(View.GONE);
		}
		@Override
		public void onPostUpdated(StreamItem postItem) {
			mCurrentStreamView.addPost(postItem);
		}

		@Override
		public void onSpacesListUpdated() {
			mPhoenixMenuView.refresh();
			// Every space in every group gets a view; inflateAndAddStreamView skips ids that
			// already have one and keeps new views hidden.
			for (SpaceGroup sg : SecretCache.getSpaces()) {
				if (sg.Spaces != null)
					for (Space s : sg.Spaces) {
						inflateAndAddStreamView(s.spaceId);
					}
			}
			// Pending extras are retried here because showSpace does nothing for a space id not
			// yet in SecretCache. Sub-streams fetched before their space was listed are fetched again.
			handlePending();
			mCurrentStreamView.refreshSubStreams();
		}

		@Override
		public void onAllChatsUpdated() {
			mMessagesInboxView.updateList();
		}

		@Override
		public void onCommentDeleted(SecretComment deleted, StreamItem inPost) {
			mCurrentStreamView.finishDetails();
		}

		@Override
		public void onExploreSpacesUpdated() {
			mPhoenixMenuView.onMenuOpened();
		}

		@Override
		public void onChatDetailsUpdated(String chatId) {
			// A chat update goes to the inbox when it is visible, otherwise to a visible stream
			// view as its message target; if neither is visible it is dropped.
			if (mMessagesInboxView.getVisibility() == View.VISIBLE)
				mMessagesInboxView.onChatUpdated(chatId);
			else if (mCurrentStreamView.getVisibility() == View.VISIBLE)
				mCurrentStreamView.setMessageTarget(chatId);
		}

		@Override
		public void onPendingPostSecretAppended() {
			mCurrentStreamView.reloadCurrentTab();
		}
	}

	class LocalUpdatesListener extends LocalDataUpdatesListener {

		private LocalUpdatesListener() {
		}

		@Override
		public void onCommentLikedLocally() {
			// Each local comment change (like, unlike, delete, post) finishes the current stream's
			// details the same way.
			mCurrentStreamView.finishDetails();
		}

		@Override
		public void onCommentDeletedLocally() {
			mCurrentStreamView.finishDetails();
		}

		@Override
		public void onCommentUnlikedLocally() {
			mCurrentStreamView.finishDetails();
		}

		@Override
		public void onCommentPostedLocally() {
			mCurrentStreamView.finishDetails();
		}

	}

	public class MainApiListener extends ApiResponseListener {
		/**
		 * Exposes the enclosing activity to code holding this listener, such as StreamOpenTask,
		 * which is given the listener in onPostSubmitted.
		 */
		public final MainActivity activity = MainActivity.this;

		private MainApiListener() {
		}

		@Override
		public void onTitleUpdated(int statusCode, String errorMessage, String newTitle) {
			if (statusCode == HttpStatus.SC_OK) {
				mCurrentStreamView.setTitle(newTitle);
			} else if (!TextUtils.isEmpty(errorMessage))
				ChatUtils.showToast(MainActivity.this, errorMessage, Toast.LENGTH_SHORT);
		}

		@Override
		public void onSignupResult(int statusCode, String errorMessage) {
			if (statusCode == HttpStatus.SC_OK) {
				// A successful signup leaves the screen by running the same back-press handling as
				// the user.
				onBackPressed();
			} else {
				// An empty server message falls back to the generic server-error string.
				if (TextUtils.isEmpty(errorMessage))
					Toast.makeText(MainActivity.this, R.string.api_error_50x, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onSecretPosted(int statusCode, String errorMessage, String secretId, String postBody, boolean locked, String handle, String chatId, String url, Space[] spaces, PendingSecretPost post) {
			mCurrentStreamView.postSecret(statusCode, errorMessage, secretId, postBody, locked, handle, chatId, url, spaces, post);

		}

		@Override
		public void onCommentPostResult(int statusCode, String errorMessage, SecretComment comment, StreamItem secret, String chatId, String text) {
			if (statusCode == HttpStatus.SC_OK) {
				// The post's subscribed state is set true when the comment posts and false when it
				// fails.
				mCurrentStreamView.setSubscribed(secret, true);
			} else {
				Toast.makeText(MainActivity.this, R.string.api_error_50x, Toast.LENGTH_LONG).show();
				mCurrentStreamView.setSubscribed(secret, false);
			}
		}

		@Override
		public void onKarmaUpdated(int statusCode, Popup p, String karmaText) {
			if (statusCode == HttpStatus.SC_OK) {
				mPhoenixMenuView.setKarmaText(karmaText);
			}
		}

		@Override
		public void onImageReady(int statusCode, String errorMessage, String locationUrl) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			// locationUrl serves both as the shared stream's Uri and as a local file path, which
			// is deleted after startActivity returns.
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(locationUrl));
			String shareSubject = ChatUtils.getRandomShareText(MainActivity.this);
			sharingIntent.putExtra("sms_body", shareSubject);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
			startActivity(sharingIntent);

			File shareImage = new File(locationUrl);
			if (shareImage.exists()) {
				shareImage.delete();
			}
		}

		@Override
		public void onShareLinkReady(int statusCode, String errorMessage, String postId) {
			if (statusCode == HttpStatus.SC_OK) {
				// A failed share link clears the details post by passing a null id.
				mCurrentStreamView.setDetailsSecret(postId);
			} else {
				Toast.makeText(MainActivity.this, R.string.api_error_50x, Toast.LENGTH_LONG).show();
				mCurrentStreamView.setDetailsSecret((String) null);

			}

		}

		@Override
		public void onReportSent(int statusCode, String errorMessage, String phone) {
			if (statusCode == HttpStatus.SC_OK) {
				ChatUtils.sendSms(MainActivity.this, LocalizedStrings.getInstance(MainActivity.this).getString(R.string.chat_reported), phone);
			}
		}

		@Override
		public void onPostLoaded(int statusCode, String errorMessage, StreamItem secret, String secretId) {
			if (statusCode == HttpStatus.SC_OK) {
				if (mCurrentStreamView != null) {
					mCurrentStreamView.updatePost(secret);
					// Only the first load after a lightbox push opens the post; the flag is
					// cleared before opening, so later loads of any post only update it.
					if (mShowLightboxWhenReady) {
						mShowLightboxWhenReady = false;
						mCurrentStreamView.openItem(secret, null, null);
						mAppController.dismissNotification(secret.id.hashCode());
						mAppController.dismissNotification(13131);
						mCurrentStreamView.setUpdatesEnabled(false);
					}
				}
			} else {
				Toast.makeText(MainActivity.this, R.string.could_not_load, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onTokenReceived(int statusCode, String errorMessage, String token) {
			try {
				if (statusCode == HttpStatus.SC_OK) {
					Object instance;
					try {
						// Same two-step reflective lookup as onCreate, except the second call
						// returns a String used as the device id.
						instance = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, MainActivity.this);
					} catch (Throwable e) {
						throw e.getCause() != null ? e.getCause() : e;
					}
					String deviceId;
					try {
						deviceId = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb").invoke(instance);
					} catch (Throwable e) {
						throw e.getCause() != null ? e.getCause() : e;
					}
					mAppController.setSessionViewed(token, deviceId, false);
				}
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}

		}

		@Override
		public void onSessionLoaded(int statusCode, String errorMessage, boolean clearAuthentication, String mapUrl) {
			if (statusCode == HttpStatus.SC_OK) {
				mPhoenixMenuView.setMapImage(mapUrl);

				// The null check covers a session that loads before onCreate has built the map.
				if (SpaceUtils.hasSecrets() && mPhoenixStreamViews != null) {
					Logger.logVerbose("s", "got unread items, updating icons.");
					for (TabSelection v : mPhoenixStreamViews.values())
						v.updateActionBar();
					if ("messages".equals(mCurrentStreamId))
						mAppController.fetchChatSessions();
				}
			}
			// The cover is hidden on any status, so a failed session load still reveals the
			// content.
			mCover.setVisibility(View.GONE);
			// Runs whatever the status code: the user is logged out, preferences are wiped with a
			// synchronous commit, the memory and disk caches are cleared, and a fresh MainActivity
			// replaces this one.
			if (clearAuthentication) {
				Logger.logVerbose("s", "Detected authentication problem. Logging out. Likely the user was deleted.");
				SessionManager.getInstance(MainActivity.this).logout();
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().clear().commit();
				SecretCache.clear();
				SecretCacheStore.clearDiskCache(MainActivity.this);
				MainActivity.this.startActivity(new Intent(MainActivity.this, MainActivity.class));
				MainActivity.this.finish();
			}
		}

		@Override
		public void onPostSubmitted(int statusCode, String errorMessage, PendingSecretPost post, boolean isImagePost, boolean isAnonymousPost, RateAppCopy copy) {
			if (statusCode == HttpStatus.SC_OK) {
				// Opens the current space's first sub-stream after 4000 ms (four seconds). No
				// sub-stream list, or an empty one, means nothing is opened.
				if (SecretCache.getSubStreams(mCurrentStreamView.getCurrentSpaceId()) != null
						&& !SecretCache.getSubStreams(mCurrentStreamView.getCurrentSpaceId()).isEmpty()) {
					Stream s = SecretCache.getSubStreams(mCurrentStreamView.getCurrentSpaceId()).get(0);
					// StreamOpenTask receives this listener, from which it can reach the activity
					// through the activity field.
					mHandler.postDelayed(new StreamOpenTask(this, s), 4000);
				}
			} else {
				// On failure the cache handles the pending post for the current space and the tabs
				// are collapsed.
				SecretCache.handlePostFailure(mCurrentStreamView.getCurrentSpaceId(), post, MainActivity.this);
				mCurrentStreamView.collapseTabs();
			}
		}

	}

	class MainPagerAdapter extends PagerAdapter {

		private MainPagerAdapter() {
		}

		@Override
		public int getCount() {
			// Fixed at two pages: 0 is the menu and 1 is the content layout.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup group, int position) {
			switch (position) {
			case 0:
				Logger.logVerbose("DAFUQ", "Instantiate menu" + mMainViewPager.getVisibility() + " " + mPhoenixMenuView.getVisibility());
				group.addView(mPhoenixMenuView);
				return mPhoenixMenuView;
			case 1:
				Logger.logVerbose("DAFUQ", "Instantiate content" + mMainViewPager.getVisibility() + " " + mContent.getVisibility());
				group.addView(mContent);
				return mContent;
			default:
				// Not reached for the two pages this adapter reports.
				return super.instantiateItem(group, position);
			}
		}

	}

	// Receives notification count broadcasts from the GCM service.
	class ContentReceiver extends BroadcastReceiver {

		/**
		 * Registered in onResume for BROADCAST_NOTIFICATION_COUNT only; counts that arrive while
		 * paused are not received.
		 */
		private ContentReceiver() {
		}

		@Override
		public void onReceive(Context context, final Intent i) {
			if (SlyGcmIntentService.BROADCAST_NOTIFICATION_COUNT.equals(i.getAction())) {
				// A new notification count triggers a client-info refresh rather than reading the
				// count from the intent.
				mAppController.refreshClientInfo();
			}
		}
	}
}
