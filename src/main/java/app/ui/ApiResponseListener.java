package app.ui;

import java.util.ArrayList;

import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Popup;
import ly.secret.android.model.Promo;
import ly.secret.android.model.RateAppCopy;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretUser;
import ly.secret.android.model.Space;
import ly.secret.android.model.StreamItem;

/**
 * Receives the results AppController.handleServiceResponse dispatches, one callback per request
 * code (noted on each method). Every callback does nothing here; listeners override the ones
 * they care about.
 */
public class ApiResponseListener {

    /** 1 FETCH_STREAMS */
    public void onSpaceFetched(int statusCode, String errorMessage, String spaceId) {
    }

    /** 5 LIKE_COMMENT */
    public void onCommentLiked(int statusCode, String errorMessage, SecretComment comment) {
    }

    /** 6 UNLIKE_COMMENT */
    public void onCommentUnliked(int statusCode, String errorMessage, SecretComment comment) {
    }

    /** 7 DELETE_COMMENT */
    public void onCommentDeleted(int statusCode, String errorMessage) {
    }

    /** 8 PULL_BOTTOM_FEED */
    public void onRequestDone(int statusCode, String errorMessage) {
    }

    /** 9 COMMENT */
    public void onCommentPostResult(int statusCode, String errorMessage, SecretComment comment, StreamItem post,
                                    String title, String message) {
    }

    /** 10 POST */
    public void onPostSubmitted(int statusCode, String errorMessage, PendingSecretPost post,
                                boolean shouldInviteFriends, boolean shouldRate, RateAppCopy copy) {
    }

    /** 11 PULL_NOTIFICATIONS */
    public void onNotificationsLoaded(int statusCode, String errorMessage, ArrayList notifications) {
    }

    /** 12 GET_POST */
    public void onPostLoaded(int statusCode, String errorMessage, StreamItem post, String postId) {
    }

    /** 14 AUTH */
    public void onUserProfile(int statusCode, String errorMessage, SecretUser user) {
    }

    /** 16 TICKLE */
    public void onKarmaUpdated(int statusCode, Popup popup, String karma) {
    }

    /** 17 REPORT_COMMENT, 33 REPORT_CONTENT, 58 REPORT_CHAT */
    public void onReportSent(int statusCode, String errorMessage, String message) {
    }

    /** 19 MARK_NOTIFICATIONS_READ */
    public void onNotificationsMarked(int statusCode, String errorMessage) {
    }

    /** 21 DELETE_POST_REMOTELY */
    public void onSecretDeleted(int statusCode, String errorMessage, String postId) {
    }

    /** 23 RELOAD_PROMO */
    public void onPromosReceived(int statusCode, String errorMessage, Promo promo) {
    }

    /** 24 BLOCK_AUTHOR */
    public void onNotificationsCleared(int statusCode) {
    }

    /** 26 UNLINK */
    public void onCountLoaded(int statusCode, int count) {
    }

    /** 27 LOGOUT */
    public void onLoggedOut(int statusCode) {
    }

    /** 28 COLLECT_AND_SEND_CONTACTS */
    public void onStatusUpdated(int statusCode, String statusId) {
    }

    /** 29 STREAM_READY */
    public void onFriendsCounted(int statusCode, boolean countComplete, boolean streamReady, int numFriends) {
    }

    /** 30 RESEND_PHONE_VERIFICATION */
    public void onPromoActionStarted(int statusCode, String actionType, Promo promo) {
    }

    /** 31 RESEND_EMAIL_VERIFICATION */
    public void onPromoActionCompleted(int statusCode, String actionType, Promo promo) {
    }

    /** 34 BLOCK_POST_AUTHOR */
    public void onPostHidden(int statusCode, String errorMessage) {
    }

    /** 35 SUBSCRIBE */
    public void onPostFlagged(int statusCode, String errorMessage) {
    }

    /** 36 UNSUBSCRIBE */
    public void onPostBlocked(int statusCode, String errorMessage) {
    }

    /** 37 SIGNUP */
    public void onSignUpFinished(int statusCode, String errorMessage) {
    }

    /** 38 LOGIN */
    public void onUnrecognizedIdChecked(int statusCode, String errorMessage, boolean unrecognizedId) {
    }

    /** 39 FORGOT_PASSWORD */
    public void onSignal(int statusCode) {
    }

    /** 40 FACEBOOK_LOGIN */
    public void onLoginResult(int statusCode, String errorMessage, boolean unrecognizedId, String phone,
                              String source) {
    }

    /** 41 ADD_PHONE_NUMBER, 42 ADD_EMAIL */
    public void onSyncDone(int statusCode, String errorMessage) {
    }

    /** 43 SYNC_CONTACTS */
    public void onSyncComplete(int statusCode, String errorMessage) {
    }

    /** 45 POST_WARNING */
    public void onSecretPosted(int statusCode, String errorMessage, String title, String message,
                               boolean preventPosting, String proceedButton, String cancelButton, String warningId,
                               Space[] spaces, PendingSecretPost post) {
    }

    /** 46 IMAGE_SEARCH */
    public void onFetchedDone(int statusCode, String errorMessage) {
    }

    /** 48 GET_ALL_STREAMS */
    public void onSuccess(int statusCode, String errorMessage, boolean loggedOut, String fileName) {
    }

    /** 65 LIST_ALL_SPACES */
    public void onSessionLoaded(int statusCode, String errorMessage, boolean loggedOut, String mapUrl) {
    }

    /** 49 HELLO: the second argument is the user id the server gave */
    public void onError(int statusCode, String userId) {
    }

    /** 51 SHOW_CHAT */
    public void onShareLinkReady(int statusCode, String errorMessage, String sessionId) {
    }

    /** 56 REQUEST_PHONE_VERIFICATION */
    public void onCodeRequested(int statusCode, String errorMessage) {
    }

    /** 57 SEND_PHONE_VERIFICATION */
    public void onApiResult(int statusCode, String errorMessage) {
    }

    /** 60 LEAVE_CHAT */
    public void onSignupResult(int statusCode, String errorMessage) {
    }

    /** 62 REQUEST_PHONE_VERIFICATION_CALL */
    public void onCallRequested(int statusCode, String errorMessage) {
    }

    /** 63 DOWNLOAD_IMAGE */
    public void onImageReady(int statusCode, String errorMessage, String fileName) {
    }

    /** 64 SCREENSHOT_DETECTED */
    public void onTokenReceived(int statusCode, String errorMessage, String sessionId) {
    }

    /** 66 DISMISS_SECRET */
    public void onTitleUpdated(int statusCode, String errorMessage, String message) {
    }
}
