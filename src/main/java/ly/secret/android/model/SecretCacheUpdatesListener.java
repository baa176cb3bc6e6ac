package ly.secret.android.model;

/**
 * Hears SecretCache changes. Every callback is empty, so subclasses override only the events they
 * need; the local comment events come from LocalDataUpdatesListener.
 */
public abstract class SecretCacheUpdatesListener extends LocalDataUpdatesListener {

    /**
     * The older listeners hear this under onCacheUpdated.
     */
    public void onFeedUpdated(int position, int length) {
        onCacheUpdated(position, length);
    }

    public void onCacheUpdated(int position, int length) {
    }

    public void onBottomFeedUpdated(String streamId) {
    }

    public void onPostUpdated(StreamItem post) {
    }

    public void onNotificationsUpdated() {
    }

    public void onPendingPostSecretAppended() {
    }

    public void onCommentPosted(SecretComment comment, StreamItem post) {
    }

    public void onCommentDeleted(SecretComment comment, StreamItem post) {
    }

    public void onPostLikeStateToggled(StreamItem post) {
    }

    public void onImageSearchResultsUpdated() {
    }

    public void onStreamListUpdated() {
    }

    public void onSpacesListUpdated() {
    }

    public void onSpaceContentUpdated() {
    }

    public void onExploreSpacesUpdated() {
    }

    public void onAllChatsUpdated() {
    }

    public void onChatDetailsUpdated(String sessionId) {
    }
}
