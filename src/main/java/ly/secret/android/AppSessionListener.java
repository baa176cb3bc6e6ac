/*
 * Defines a callback base class in which every method has an empty body, so a subclass overrides
 * only the events it handles and inherits no-ops for the rest. Every callback takes an int
 * appSessionVersion as its first argument, followed by event-specific data. The events cover
 * contact loading, the request lifecycle, feed and post changes, comments, promos, links, session
 * sync, settings, notifications, user changes, location and sharing.
 */
package ly.secret.android;

import java.util.List;

import ly.secret.android.model.ClientNotification;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Promo;
import ly.secret.android.model.RateAppCopy;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.SecretUser;

/**
 * Base listener for app session events; every callback is a no-op by default.
 */
public class AppSessionListener {
    /**
     * Receives the full contact list as one plaintext string together with a crc32 string; nothing
     * here checks that the two agree.
     */
    public void onContactsLoaded(int appSessionVersion, String crc32, String plaintextFullContactList) {}

    /**
     * The start and finish callbacks carry only the version, so a listener that pairs them must
     * track the pairing itself.
     */
    public void onRequestStarted(int appSessionVersion) {}

    public void onRequestFinished(int appSessionVersion) { }

    /**
     * Reports new posts as two separate flags plus a count of new recommended posts, all delivered
     * in a single call.
     */
    public void onFeedRefreshed(int appSessionVersion,
                                boolean hasNewBeyondPosts, boolean hasNewFriendsPosts,
                                int numNewRecommendedPosts) { }

    public void onStreamUpdated(int appSessionVersion) { }

    public void onSecretsFetched(int appSessionVersion) { }

    public void onPostUpdated(int appSessionVersion, String status) { }

    public void onPostFlagged(int appSessionVersion, String postId) { }

    public void onPostDeleted(int appSessionVersion, String postId) { }

    public void onPostHidden(int appSessionVersion, String postId) { }

    public void onAuthFailed(int appSessionVersion) { }

    public void onConnectionRestored(int appSessionVersion) { }

    public void onConnectionLost(int appSessionVersion) { }

    public void onRequestFailed(int appSessionVersion) { }

    public void onCountChanged(int appSessionVersion, int count) { }

    /**
     * Carries the pending post together with a completion flag, a lightweight check-in flag and
     * rate-app copy, all in one call.
     */
    public void onPendingPostSent(int appSessionVersion, String id, PendingSecretPost pSecret,
                                  boolean isCompleted, boolean isLightWeightCheckin,
                                  RateAppCopy rateTorontoCopy) { }

    public void onCommentPosted(int appSessionVersion, String id, SecretComment comment, SecretPost sp) { }

    public void onCommentAdded(int appSessionVersion, String postId, SecretComment comment) { }

    public void onCommentRemoved(int appSessionVersion, String postId, SecretComment comment) { }

    /**
     * The three promo callbacks share one signature: the raw response string plus the parsed
     * Promo.
     */
    public void onPromoShown(int appSessionVersion, String responseStr, Promo promo) { }

    public void onPromoClicked(int appSessionVersion, String responseStr, Promo promo) { }

    public void onPromoDismissed(int appSessionVersion, String responseStr, Promo promo) { }

    /**
     * Passes the link's name and value separately from the original URI, along with a flag for
     * whether the link was deferred.
     */
    public void onLinkOpened(int appSessionVersion, String xName, boolean isDeferredDeepLink,
                             String xValue, String originalLinkUri) { }

    /**
     * Delivers the synced uid, three consent and preference flags, and a long sleepTime together.
     */
    public void onSessionSynced(int appSessionVersion, String uid, boolean agreeTos, boolean enableLocation,
                             boolean shouldAnonymous, long sleepTime) { }

    public void onSettingChanged(int appSessionVersion, String settingType, boolean changed) { }

    /**
     * Gets both the raw response string and the parsed notification list.
     */
    public void onNotificationsReceived(int appSessionVersion, String responseStr,
                                        List<ClientNotification> notifs) { }

    public void onUserBlocked(int appSessionVersion, String userId) { }

    public void onUserUpdated(int appSessionVersion, String id, SecretUser user) { }

    public void onUserFollowed(int appSessionVersion, String id) { }

    public void onUserUnfollowed(int appSessionVersion, String id) { }

    public void onLocationUpdated(int appSessionVersion) { }

    public void onPostShared(int appSessionVersion, String userId, SecretPost postSecret, String type) { }
}
