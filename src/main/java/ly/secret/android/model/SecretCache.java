/*
 * Keeps the app's feed, space, notification, image-search and chat data in static in-memory
 * collections and tells registered listeners after each change. Posts and promos live once in
 * sAllSecrets under their id, while sStreamIdToKeys (top-level feeds) and
 * sSubstreamIdsToSecretKeys (space substreams) hold only ordered key lists that readers resolve
 * through that map. addSpaces fills the space groups, the flat divider/space list, the id-to-space
 * map, the substreams and the chats, so space and substream lookups only find what it has already
 * loaded. Some feed methods read a stream's key list without a null check, so appendFromDisk must
 * have created that list first.
 */
package ly.secret.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import ly.secret.android.api.SecretApi;
import ly.secret.android.api.SecretApi.ChatMessage;
import ly.secret.android.api.SecretApi.ClientChat;
import ly.secret.android.api.SecretApi.ExploreList;
import ly.secret.android.api.SecretApi.ExploreSpacesResponse;
import ly.secret.android.api.SecretApi.LegacyStream;
import ly.secret.android.api.SecretApi.StreamResponse;
import ly.secret.android.api.SecretApi.StreamType;

import app.ui.AppConfig;
import app.ui.Logger;

/**
 * The in-memory cache for storing posts in the feed.
 */
public class SecretCache {

    /**
     * Static holder for a bitmap shared across screens; nothing in this class reads or writes it.
     */
    public static Bitmap sSelectSpaceScreenshotBitmap;

    // keys of the logged out feed, removed by emptyLoggedOutFeed
    private static List<String> sLoggedOutFeedKeys = new ArrayList<>();

    // explore page category items
    public static List<SecretApi.LegacyStream> sExploreCategories = new ArrayList<>();

    /**
     * Maps a space id to its substreams
     */
    private static final ConcurrentHashMap<String, List<Stream>>
            sStreamIdsToSubStreams = new ConcurrentHashMap<>();

    /**
     * Space item groups used in the space list
     */
    private static List<SpaceGroup> sSpaceGroups = new ArrayList<>();

    /**
     * List of divider and space items built from the space groups
     */
    private static List<SpaceListItem> sSpaceListItems = new ArrayList<>();

    /**
     * Space id to space, filled by addSpaces and read by getSpaceFromId; nothing here removes
     * entries, so spaces from earlier addSpaces calls stay reachable by id.
     */
    private static HashMap<String, Space> sSpaceMap = new HashMap<>();

    /**
     * Maps the unique message/post id to the actual secret/message object
     */
    private static final ConcurrentHashMap<String, Object> sAllSecrets =
            new ConcurrentHashMap<String, Object>();

    /**
     * List of notification objects from server
     */
    public static List<ClientNotification> sNotifications = new ArrayList<>();

    /**
     * List of image search results
     */
    public static List<Image> sImageSearchResults = new ArrayList<>();

    /**
     * List of listeners that receive callbacks for cache updates on posts and feeds
     */
    public static List<SecretCacheUpdatesListener> sSecretCacheUpdatesListeners = new ArrayList<SecretCacheUpdatesListener>();

    // maps substream id to secret keys
    public static final ConcurrentHashMap<String, List<String>> sSubstreamIdsToSecretKeys = new ConcurrentHashMap<>();

    public static final ArrayList<String> sListConversationsIds = new ArrayList<>();

    public static final List<ClientChat> sAllChats = new ArrayList<>();

    // chat messages by session id
    public static final Map<String, List<ChatMessage>> sChatDetails = new HashMap<>();

    // the spaces explore items for each list
    public static final List<List<Space>> sExploreSpaces = new ArrayList<>();

    public static final HashMap<String, List<ChatMessage>> sSessionIdToMessagesList = new HashMap<>();

    private final static Random sRandom = new Random();

    /**
     * Register the cache update listener
     *
     * @param cacheUpdateListener - the listener
     */
    public static void registerCacheUpdateListener(SecretCacheUpdatesListener cacheUpdateListener) {
        // The contains check keeps a listener from being registered twice, so each notification
        // reaches it once.
        if (!sSecretCacheUpdatesListeners.contains(cacheUpdateListener))
            sSecretCacheUpdatesListeners.add(cacheUpdateListener);

    }

    /**
     * Unregisters the cache update listener
     *
     * @param cacheUpdateListener - the listener
     */
    public static void unregisterCacheUpdateListener(
            SecretCacheUpdatesListener cacheUpdateListener) {
        // Removal is guarded by contains, so unregistering a listener that was never added does
        // nothing.
        if (sSecretCacheUpdatesListeners.contains(cacheUpdateListener)) {
            sSecretCacheUpdatesListeners.remove(cacheUpdateListener);
        }
    }

    /**
     * Notifies all listeners of feed secret cache updates
     *
     */
    public static void notifyFeedSecretCacheUpdate(int position, int length) {
        // Called with (0, 0) by emptyLoggedOutFeed and deleteAllData to signal that a feed was
        // emptied, not that a range changed.
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onFeedUpdated(position, length);
        }
    }

    /**
     * Ordered post and promo keys for each top-level feed; the objects themselves are looked up in
     * sAllSecrets, and keys with no stored object are skipped by getDataForFeedType.
     */
    private static Map<String, List<String>> sStreamIdToKeys = new HashMap<>();

    /**
     * Appends a page of posts to the end of a feed's key list and stores each post under its id;
     * the promos argument is not read. The stream's key list must already exist, because get is
     * not null-checked before addAll.
     */
    public static void addToStreamBottom(String streamId, List<StreamItem> newResults,
                                         List<Promo> promos) {

        List<String> keysForFeed = new ArrayList<String>();

        for (StreamItem post : newResults) {
            keysForFeed.add(post.id);
            sAllSecrets.put(post.id, post);
        }

        // now just append post
        List<String> listPostOrder = sStreamIdToKeys.get(streamId);
        listPostOrder.addAll(keysForFeed);

        // The put stores the same list object that was just mutated, so the stored order already
        // includes the new keys.
        sStreamIdToKeys.put(streamId, listPostOrder);

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onBottomFeedUpdated(streamId);
        }
    }

    /**
     * Replaces any cached object with the same id, so callers can push a fresh server copy and
     * listeners redraw it through onPostUpdated.
     */
    public static void updateOrAddSecretPost(StreamItem sp) {
        if (sp == null) return;
        sAllSecrets.put(sp.id, sp);
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onPostUpdated(sp);
        }
    }

    /**
     * getKeysForFeed returns a new empty list for an unknown stream, so removing from an unknown
     * stream changes nothing stored.
     */
    public static void removePost(String secretPostKey, String streamId) {
        List<String> listPostOrder = getKeysForFeed(streamId);
        listPostOrder.remove(secretPostKey);
    }

    public static Object getPost(String postKey) {
        return sAllSecrets.get(postKey);
    }

    /**
     * Add notifications items to notifications section of feed and activity page
     *
     * @param newResults - list of notifications
     */
    public static void addNotifications(Collection<? extends ClientNotification> newResults) {

        if (newResults == null) return;

        sNotifications.clear();
        sNotifications.addAll(newResults);
        // also populate the sAllSecrets
        for (ClientNotification notification : newResults) {
            // A post already in the cache is kept as is, so a notification never overwrites a
            // richer feed copy of the same secret.
            if (!sAllSecrets.containsKey(notification.secret.id)) {
                sAllSecrets.put(notification.secret.id, notification.secret);
            }
        }

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onNotificationsUpdated();
        }
    }

    /**
     * Clear out notifications
     */
    public static void clearNotifications() {
        sNotifications.clear();
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onNotificationsUpdated();
        }
    }

    /**
     * Add posts to feed and persist in memory
     *
     * @param post - post to add
     */
    public static void appendPendingPostSecret(PendingSecretPost post) {

        // Pending posts are keyed by clientId until the server assigns an id; they go to the top
        // of a top-level feed.
        if (post == null) {
            return;
        }
        String streamId = post.StreamId;

        // An empty stream id falls back to the friends feed.
        if (TextUtils.isEmpty(streamId)) {
            streamId = StreamType.STREAM_TYPE_FRIENDS.getType();
        }

        // Explore and popular feeds never receive pending posts, and listeners are not told in
        // that case.
        if (StreamType.STREAM_TYPE_EXPLORE.getType().equals(streamId)
                || StreamType.STREAM_TYPE_POPULAR.getType().equals(streamId)) {
            return;
        }

        // The feed's key list must already exist; it is read without a null check.
        List<String> listPostOrder = sStreamIdToKeys.get(streamId);
        // Inserts only when the list is empty or its first key differs from this clientId, so
        // appending the same pending post twice leaves one copy at the top: with keys [c1, a] and
        // clientId c1 nothing is added, with clientId c2 the list becomes [c2, c1, a].
        if (listPostOrder.size() == 0
                || (listPostOrder.size() > 0 && listPostOrder.get(0) != null && !listPostOrder.get(
                0).equals(post.clientId))) {
            listPostOrder.add(0, post.clientId);
            sStreamIdToKeys.put(streamId, listPostOrder);
            sAllSecrets.put(post.clientId, post);
        }

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onPendingPostSecretAppended();
        }
    }

    /**
     * Add existing items to feed from disk
     *
     * @param newResults - the existing on-disk results
     */
    public static void appendFromDisk(String streamId, Collection<? extends Object> newResults) {
        // Disk data only seeds a feed that has no key list yet, so content already loaded from the
        // network is never replaced by older disk content.
        List<String> currentFeed = sStreamIdToKeys.get(streamId);
        if (currentFeed != null) return;

        List<String> keysForFeed = new ArrayList<String>();

        // Only StreamItem and Promo entries become feed keys; anything else in the collection is
        // ignored.
        for (Object item : newResults) {
            if (item instanceof StreamItem) {
                keysForFeed.add(((StreamItem) item).id);
                sAllSecrets.put(((StreamItem) item).id, item);

            } else if (item instanceof Promo) {
                keysForFeed.add(((Promo) item).id);
                sAllSecrets.put(((Promo) item).id, item);
            }
        }
        sStreamIdToKeys.put(streamId, keysForFeed);
    }

    /**
     * Returns the stored list when present, so callers that mutate it change the cache; for an
     * unknown stream the returned empty list is detached.
     */
    private static List<String> getKeysForFeed(String streamId) {
        return sStreamIdToKeys.get(streamId) == null ? new ArrayList<String>()
                : sStreamIdToKeys.get(streamId);
    }

    /**
     * index must be within the feed's key count from getCount; a key whose object is missing
     * yields null.
     */
    public static Object getItem(String streamId, int index) {
        return sAllSecrets.get(getKeysForFeed(streamId).get(index));
    }

    // removes the secret key from the substream's keys
    public static void dismissItem(String streamId, String secretKey) {

        // Takes a substream id, not a top-level feed id; the substream must already have a key
        // list, since it is used without a null check.
        List<String> secretKeysForFeed = sSubstreamIdsToSecretKeys.get(streamId);
        secretKeysForFeed.remove(secretKey);
        if (getSecretFromId(secretKey) == null) return;

        sAllSecrets.remove(getSecretFromId(secretKey));
    }

    /**
     * Returns 0 for a stream with no key list, matching getKeysForFeed's empty-list fallback.
     */
    public static int getCount(String streamId) {
        return sStreamIdToKeys.get(streamId) == null ?
                0
                : sStreamIdToKeys.get(streamId).size();
    }

    /**
     * Comments are only added to StreamItem posts whose comment list already exists; a missing
     * post or null list means no change and no callback.
     */
    public static void postComment(String postId, SecretComment comment) {
        Object postItem = sAllSecrets.get(postId);

        if (postItem != null && postItem instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) postItem;
            if (streamItem.comments == null) return;
            streamItem.comments.add(comment);
            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onCommentPosted(comment, streamItem);
            }
        }
    }

    /**
     * Returns the post's own comment list, which may be null, so edits to it change the cached
     * post; an unknown id or a non-StreamItem gives a new empty list.
     */
    public static List<SecretComment> getCommentsForPostId(String postId) {
        Object postItem = sAllSecrets.get(postId);
        if (postItem != null) {

            if (postItem instanceof StreamItem) {
                StreamItem streamItem = (StreamItem) postItem;
                return streamItem.comments;
            }
        }
        return new ArrayList<>();
    }

    public static void deleteComment(String postId, SecretComment comment) {
        Object postItem = sAllSecrets.get(postId);

        if (postItem != null && postItem instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) postItem;
            if (streamItem.comments == null) return;
            streamItem.comments.remove(comment);
            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onCommentDeleted(comment, streamItem);
            }
        }
    }

    /**
     * The like only counts if the comment is in the post's list (by equals); no listener is
     * notified, so the caller must refresh the view itself.
     */
    public static void likeComment(String postId, SecretComment comment) {
        Object postItem = sAllSecrets.get(postId);

        if (postItem != null && postItem instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) postItem;
            if (streamItem.comments == null) return;
            if (streamItem.comments.contains(comment)) {
                comment.liked = true;
                comment.likeCount++;
            }
        }
    }

    public static void unlikeComment(String postId, SecretComment comment) {
        // The early return keeps likeCount from going below zero: a comment at 0 is left
        // unchanged, including its liked flag.
        if (comment.likeCount <= 0) return;
        Object postItem = sAllSecrets.get(postId);

        if (postItem != null && postItem instanceof StreamItem) {
            StreamItem streamItem = (StreamItem) postItem;
            if (streamItem.comments == null) return;
            if (streamItem.comments.contains(comment)) {
                comment.liked = false;
                comment.likeCount--;
            }
        }

    }

    /**
     * Marks all notifications locally read and clears the unread count of the activity space
     */
    public static void markAllNotificationsRead() {
        // Only the in-memory flag is set; nothing here tells the server.
        for (ClientNotification notification : sNotifications) {
            notification.isRead = true;
        }
        // clear out the unread count on activity
        Logger.logVerbose("s", "clearing out activity");
        // Expects a space with id "activity" to have been loaded by addSpaces; getSpaceFromId
        // returns null otherwise and this dereference would throw.
        getSpaceFromId("activity").numSecrets = 0;

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpacesListUpdated();
        }
    }

    /**
     * Unlike markAllNotificationsRead, a missing "messages" space is tolerated and listeners are
     * then not notified.
     */
    public static void markChatsRead() {
        Space messageSpace = getSpaceFromId("messages");
        if (messageSpace == null) return;
        messageSpace.numSecrets = 0;

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpacesListUpdated();
        }
    }

    public static void markSpaceRead(String spaceId) {
        Space space = getSpaceFromId(spaceId);
        if (space == null) return;
        space.numSecrets = 0;

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpacesListUpdated();
        }
    }

    /**
     * Returns the live list, so callers see later replacements made by addNotifications and
     * clearNotifications.
     */
    public static List<? extends Object> getAllNotifications() {
        return sNotifications;
    }

    /**
     * Builds a fresh list on each call by resolving the feed's keys in order and skipping keys
     * whose object has been removed, for example by dismissItem or deleteSecretLocally.
     */
    public static List<Object> getDataForFeedType(String streamId) {
        List<Object> data = new ArrayList<>();

        for (String key : getKeysForFeed(streamId)) {

            Object object = sAllSecrets.get(key);
            if (object != null) {
                data.add(object);
            }
        }
        return data;
    }

    /**
     * Removes the logged out feed's secrets from memory
     */
    public static void emptyLoggedOutFeed() {
        // Removes each logged-out key's object from the shared map before clearing the key list,
        // so those objects stop resolving in every list that still holds the keys.
        for (String key : sLoggedOutFeedKeys) {
            sAllSecrets.remove(key);
        }
        sLoggedOutFeedKeys.clear();
        notifyFeedSecretCacheUpdate(0, 0);
    }

    /**
     * Removes feed content. Clears out sStreamIdToKeys and notifications and invokes listeners.
     */
    public static void deleteAllData() {

        // remove the feeds' secrets
        for (Map.Entry<String, List<String>> entry : sStreamIdToKeys.entrySet()) {
            // Objects are removed only under keys held by top-level feeds; objects reachable only
            // through substreams or notifications stay in sAllSecrets.
            for (String key : entry.getValue()) {
                sAllSecrets.remove(key);
            }
        }
        sStreamIdToKeys.clear();
        sNotifications.clear();
        notifyFeedSecretCacheUpdate(0, 0);
    }

    public static void likePost(StreamItem post) {

        if (post == null) return;
        // contains on a ConcurrentHashMap tests values, so this asks whether an equal post object
        // is stored, not whether its id is a key.
        if (sAllSecrets.contains(post)) {
            post.like();

            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onPostLikeStateToggled(post);
            }
        } else {
            // A post not yet cached is stored under its id and liked, but listeners are not
            // notified on this path.
            sAllSecrets.put(post.id, post);
            post.like();
        }
    }

    public static void dislikePost(StreamItem post) {
        if (post == null) return;
        // Same flow as likePost: a cached post is disliked and listeners notified; otherwise it is
        // stored and disliked silently.
        if (sAllSecrets.contains(post)) {
            post.dislike();

            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onPostLikeStateToggled(post);
            }
        } else {
            sAllSecrets.put(post.id, post);
            post.dislike();
        }
    }

    public static void unlikePost(StreamItem post) {
        if (post == null) return;
        // Unliking requires likeCount above zero on both paths, so the count cannot go negative;
        // an uncached post is still stored under its id.
        if (sAllSecrets.contains(post) && post.likeCount > 0) {
            post.unlike();

            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onPostLikeStateToggled(post);
            }
        } else {
            sAllSecrets.put(post.id, post);
            if (post.likeCount > 0) post.unlike();
        }
    }

    /**
     * Replaces previous results; a null array keeps the old results and skips the callback.
     */
    public static void addImageSearchResults(Image[] newResults) {
        if (newResults == null) return;
        sImageSearchResults.clear();
        for (Image image : newResults) {
            sImageSearchResults.add(image);
        }

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onImageSearchResultsUpdated();
        }
    }

    public static void clearImageSearchResults() {
        sImageSearchResults.clear();

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onImageSearchResultsUpdated();
        }
    }

    // rebuilds the explore categories from the given streams
    public static synchronized void addStreams(List<LegacyStream> newResults, boolean singular) {

        // Categories are rebuilt from scratch on each call, so newResults must contain every
        // category to show.
        sExploreCategories.clear();

        for (LegacyStream stream : newResults) {

            List<StreamItem> results = stream.Contents == null ?
                    new ArrayList<StreamItem>() : stream.Contents.getPosts();
            List<Promo> promos = stream.Contents == null ?
                    new ArrayList<Promo>() : stream.Contents.getPromos();

            // split the friends stream into friends, friends of friends and den categories
            if (singular == false && stream.Id.equals(StreamType.STREAM_TYPE_FRIENDS.getType())) {
                LegacyStream newStream = new LegacyStream();
                newStream.Contents = new StreamResponse();
                newStream.Contents.Secrets = new ArrayList<>();
                newStream.Id = "friends";
                newStream.Title = "Friends";

                LegacyStream newStreamTwo = new LegacyStream();
                newStreamTwo.Contents = new StreamResponse();
                newStreamTwo.Contents.Secrets = new ArrayList<>();
                newStreamTwo.Id = "friend-of-friend";
                newStreamTwo.Title = "Friends of friends";

                LegacyStream newStreamThree = new LegacyStream();
                newStreamThree.Contents = new StreamResponse();
                newStreamThree.Contents.Secrets = new ArrayList<>();
                newStreamThree.Id = "den";
                newStreamThree.Title = "Den";

                for (StreamItem item : stream.Contents == null ?
                        new ArrayList<StreamItem>() : stream.Contents.Secrets) {
                    // "Friend" and "Friend of friend" match ignoring case, while "Secret Den" must
                    // match exactly; a post with any other label appears in none of the three
                    // categories, and a null label throws here.
                    if (item.deliveredLabel.equalsIgnoreCase("Friend")) {
                        newStream.Contents.Secrets.add(item);
                    } else if (item.deliveredLabel.equalsIgnoreCase("Friend of friend")) {
                        newStreamTwo.Contents.Secrets.add(item);
                    } else if (item.deliveredLabel.equals("Secret Den")) {
                        newStreamThree.Contents.Secrets.add(item);
                    }
                }

                sExploreCategories.add(newStream);
                sExploreCategories.add(newStreamTwo);
                sExploreCategories.add(newStreamThree);
            } else {
                // Every other stream, and the friends stream when singular is true, is kept as
                // given.
                sExploreCategories.add(stream);
            }
        }

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onStreamListUpdated();
        }
    }

    /**
     * index must be below sExploreCategories.size(); with the friends split, one input stream
     * produces three indices.
     */
    public static LegacyStream getCategoryItem(int index) {
        return sExploreCategories.get(index);
    }


    /**
     * Rebuilds the feed's key list keeping only Post objects not yet marked locallyRead; keys
     * whose object is missing or not a Post are dropped too. Example: keys [a, b, c] where b is
     * read gives [a, c].
     */
    public static void purgeReadSecretsForStream(String streamId) {
        List<String> listKeys = getKeysForFeed(streamId);
        List<String> oneKeyList = new ArrayList<>();
        for (String key : listKeys) {
            Object obj = sAllSecrets.get(key);
            if (obj != null) {
                if (obj instanceof Post && (!((Post) obj).locallyRead) ) {
                    Logger.logVerbose("s", "adding this key back "+ ((Post) obj).id+" locallyRead "+((Post) obj).locallyRead);
                    oneKeyList.add(key);
                }
            }
        }
        sStreamIdToKeys.put(streamId, oneKeyList);

    }

    /**
     * scrollingPosition must be a valid index into the feed's key list; only the locallyRead flag
     * changes, and purgeReadSecretsForStream later drops the post from the feed.
     */
    public static void markReadByStreamPosition(String streamId, int scrollingPosition) {
            List<String> listKeys = getKeysForFeed(streamId);
            String postId = listKeys.get(scrollingPosition);
            // mark the post read
            Object obj = sAllSecrets.get(postId);
            if (obj != null && obj instanceof Post) {
                Post post = (Post) obj;
                post.locallyRead = true;
                // The put stores the same object back; the flag was already set on the cached
                // instance.
                sAllSecrets.put(postId, post);
            }
    }


    /**
     * Keeps only the keys after scrollingPosition, for example keys [a, b, c, d] with position 1
     * become [c, d]; the substream must have a key list, and the removed objects stay in
     * sAllSecrets.
     */
    public static void deleteReadSecretsTillPosition(String streamId, int scrollingPosition) {
        List<String> listPostKeys = new ArrayList<String>();
        for (int i = scrollingPosition + 1; i < sSubstreamIdsToSecretKeys.get(streamId).size(); i++) {
            listPostKeys.add(sSubstreamIdsToSecretKeys.get(streamId).get(i));
        }
        sSubstreamIdsToSecretKeys.put(streamId, listPostKeys);
    }

    /**
     * streamId here is a space id: the post is removed from the shared map and from each of that
     * space's substream key lists. Only StreamItem entries are deleted, and the space must have
     * substreams, since the loop does not check for null.
     */
    public static void deleteSecretLocally(String streamId, String secretKey) {
        Object obj = sAllSecrets.get(secretKey);
        if (obj != null && obj instanceof StreamItem) {
            sAllSecrets.remove(secretKey);

            List<Stream> streamsPerSpace = getSubStreams(streamId);
            // remove the key from every substream of the space
            for (Stream streamPerSpace : streamsPerSpace) {
                List<String> listPostKeys = sSubstreamIdsToSecretKeys.get(streamPerSpace.Id);
                if (listPostKeys != null)
                    listPostKeys.remove(secretKey);
            }
        }
    }

    /**
     * Rebuilds the space list: each group adds a divider item followed by one item per space, so
     * an adapter can read the list by position through getSpaceListItem.
     */
    public static void addSpaces(List<SpaceGroup> spaceGroups) {

        // clear existing items
        sSpaceGroups.clear();

        // Stores the caller's groups by adding them to the existing list object, so holders of
        // getSpaces see the update.
        sSpaceGroups.addAll(spaceGroups);

        // reset space items
        sSpaceListItems.clear();

        for (SpaceGroup group : spaceGroups) {
            Logger.logVerbose("s", "adding this item: "+SpaceListItem.SpaceListItemType.DividerType + " "+ group.Title);
            sSpaceListItems.add(
                    new SpaceListItem(SpaceListItem.SpaceListItemType.DividerType, group.Title, null));

            if (group.Spaces != null) {

                for (Space space : group.Spaces) {
                    Logger.logVerbose("s", "Adding spaces: " + space.spaceName+" "+space.chats+" "+space.streams+" WITH UNREAD COUNT " + space.numSecrets);
                    // add space item
                    sSpaceListItems.add(
                            new SpaceListItem(SpaceListItem.SpaceListItemType.SpaceType, null, space));

                    // add to id-to-space map
                    sSpaceMap.put(space.spaceId, space);
                    if (space.streams != null) {
                        // acrossSessions is false, so addSubStreams does not fire
                        // onSpaceContentUpdated itself; addSpaceContent still fires it for each
                        // substream whose Items are non-null.
                        addSubStreams(space.spaceId, space.streams, false);
                    }
                    if (space.chats != null) {
                        Logger.logVerbose("s", "Adding chatsss:"+ space.chats.size());
                        // addAllChats clears sAllChats on each call, so when several spaces carry
                        // chats, only the chats of the last such space remain.
                        addAllChats(space.chats);
                    }
                }
            }

        }

        // notify listeners of the new list of divider and space items
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpacesListUpdated();
        }
    }

    /**
     * Returns null for unknown ids or before addSpaces has run.
     */
    public static Space getSpaceFromId(String id) {
        return sSpaceMap.get(id);
    }

    public static List<SpaceGroup> getSpaces() {
        return sSpaceGroups;
    }

    public static int getSpacesSize() {
        return sSpaceGroups.size();
    }

    /**
     * position ranges over dividers and spaces together, so it does not match group or space
     * indices.
     */
    public static SpaceListItem getSpaceListItem(int position) {
        return sSpaceListItems.get(position);
    }

    public static int getSpaceListItemSize() {
        return sSpaceListItems.size();
    }

    /**
     * Signals listeners to refresh without changing cached content, so a view waiting on a failed
     * load can stop waiting.
     */
    public static void failStreamContent() {
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpaceContentUpdated();
        }
    }

    /**
     * Finds the space that owns the substream, swaps in the new items, then reruns addSubStreams
     * so the substream's keys and objects in the cache are rebuilt from them.
     */
    public static void addSubstreamContent(String streamId, List<? extends StreamItem> items) {
        Space space = getSpaceFromSubstreamId(streamId);
        if (space == null || space.streams == null) return;
        for(int i=0; i<space.streams.size(); i++) {
            if (space.streams.get(i).Id.equals(streamId)) {
                // The unchecked cast lets any StreamItem subtype list stand in as the substream's
                // Items.
                space.streams.get(i).Items = (List<StreamItem>) items;

                AppConfig.isDebugBuild();

                // we want to rebuild the adapter with the new info
                addSubStreams(space.spaceId, space.streams, false);
                break;
            }
        }

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpaceContentUpdated();
        }
    }

    /**
     * Add new content of a substream and notify listeners
     *
     * @param streamId - the substream id
     * @param newItems - new items of space content
     */
    public static void addSpaceContent(String streamId, List<? extends StreamItem> newItems) {
        // A null item list leaves the stored keys untouched but still notifies listeners, so a
        // waiting view can refresh.
        if (newItems == null) {
            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onSpaceContentUpdated();
            }
            return;
        }

        List<String> listIds;

        if (sSubstreamIdsToSecretKeys.containsKey(streamId))
            listIds = sSubstreamIdsToSecretKeys.get(streamId);
        else
            listIds =  new ArrayList<String>();
        // Existing keys are replaced, not appended: the substream ends up holding exactly the
        // non-null items with ids from newItems, in their given order.
        listIds.clear();

            for (StreamItem ssp : newItems) {
                // Items without an id are skipped because they could not be keyed in sAllSecrets.
                if (ssp == null || ssp.id == null) continue;
                sAllSecrets.put(ssp.id, ssp);
                listIds.add(ssp.id);
            }
        sSubstreamIdsToSecretKeys.put(streamId, listIds);

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpaceContentUpdated();
        }
    }

    /**
     * Searches spaces in group order through the substreams stored in sStreamIdsToSubStreams, not
     * through each space's own streams field, so it only finds spaces whose substreams have been
     * added.
     */
    public static Space getSpaceFromSubstreamId(String streamId) {
        for (SpaceGroup group : sSpaceGroups) {
            if (group.Spaces == null) continue;
            for(Space space : group.Spaces) {
                List<Stream> streamsPerSpace = sStreamIdsToSubStreams.get(space.spaceId);
                if (streamsPerSpace == null) continue;
                for (Stream s : streamsPerSpace) {
                    if (s.Id.equals(streamId)) {
                        return space;
                    }
                }
            }
        }
        return null;
    }

    /**
     * position must be valid for a substream that has keys; the cast assumes the stored object is
     * a StreamItem.
     */
    public static StreamItem getSpaceItem(String streamId, int position) {
        String secretKey = sSubstreamIdsToSecretKeys.get(streamId).get(position);
        return (StreamItem) sAllSecrets.get(secretKey);
    }

    // returns 0 if null
    public static int getSpaceContentSize(String streamId) {
        if (sSubstreamIdsToSecretKeys.containsKey(streamId))
            return sSubstreamIdsToSecretKeys.get(streamId).size();
        return 0;
    }

    /**
     * When the space already has the same number of substreams, they are merged by position: a new
     * substream with no items keeps the one in memory, and one with items replaces it and reloads
     * its content. Otherwise the new list replaces the old one and every substream with non-null
     * items is loaded.
     */
    public static void addSubStreams(String spaceId, List<Stream> subStreams, boolean acrossSessions) {
        if (subStreams == null) return;

        List<Stream> existingSpaceList = sStreamIdsToSubStreams.get(spaceId);
        if (existingSpaceList != null && existingSpaceList.size() == subStreams.size()) {

            // Example: stored [A, B] and incoming [A', B'] where only B' has items gives [A, B'],
            // and only B' is reloaded through addSpaceContent.
            List<Stream> updatedStreamsList = new ArrayList<>();
            for (int i=0; i<subStreams.size(); i++) {
                if (subStreams.get(i).Items == null || subStreams.get(i).Items.isEmpty()) {
                    // we update based on whats in memory
                    if (i < sStreamIdsToSubStreams.get(spaceId).size())
                        updatedStreamsList.add(sStreamIdsToSubStreams.get(spaceId).get(i));
                    else
                        updatedStreamsList.add(subStreams.get(i));
                } else {
                    updatedStreamsList.add(subStreams.get(i));
                    addSpaceContent(subStreams.get(i).Id, subStreams.get(i).Items);
                }
            }

            // The stored list object is refilled in place, so holders of getSubStreams keep a
            // valid reference.
            existingSpaceList.clear();
            existingSpaceList.addAll(updatedStreamsList);
            // Only the merge branch fires this extra notification when acrossSessions is true;
            // addSpaceContent already notifies for each reloaded substream.
            if (acrossSessions) {
                for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                    cacheUpdateListener.onSpaceContentUpdated();
                }
            }
        } else {
            // if sizes are different
            sStreamIdsToSubStreams.put(spaceId, subStreams);

            for (Stream stream : subStreams) {
                if (stream.Items != null) {
                    addSpaceContent(stream.Id, stream.Items);


                }
            }
        }
    }

    /**
     * A null stream id drops the pending post; the cast relies on PendingSecretPost being a
     * StreamItem.
     */
    public static void addPendingSecret(String streamId, PendingSecretPost item) {

        if (streamId == null) return;

        appendPendingSecretToTop(streamId, (StreamItem) item);

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onPendingPostSecretAppended();
        }
    }

    // used for any logged in space
    private static void appendPendingSecretToTop(String streamId, StreamItem item) {

        // The space must have at least one substream; an empty list makes get(0) throw, while an
        // unknown space just returns.
        List<Stream> condensedStreams = getSubStreams(streamId);
        if (condensedStreams == null) return;

        // add the secret to the top of the first substream of the space
        Stream condenstedStream = condensedStreams.get(0);
        String streamKey = condenstedStream.Id;

        // Pending posts are stored under clientId until the server assigns a real id.
        sAllSecrets.put(item.clientId, item);

        List<String> listPostOrder = sSubstreamIdsToSecretKeys.get(streamKey);
        if (listPostOrder == null)
            listPostOrder = new ArrayList<String>();

        // The pending post is always inserted at the top, with no duplicate check, unlike
        // appendPendingPostSecret.
        listPostOrder.add(0, item.clientId);
        sSubstreamIdsToSecretKeys.put(streamKey, listPostOrder);

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onPendingPostSecretAppended();
        }
    }

    /**
     * Looks for the pending post where appendPendingSecretToTop put it, at index 0 of the space's
     * first substream, and marks it failed only if the clientIds match; the space must have
     * substreams.
     */
    public static void handlePostFailure(String streamId, PendingSecretPost pendingSecretPost, Context context) {
        List<Stream> condensedStreams = getSubStreams(streamId);
        // the pending secret sits at the top of the first substream of the space
        Stream condenstedStream = condensedStreams.get(0);
        String streamKey = condenstedStream.Id;

        List<String> keys = sSubstreamIdsToSecretKeys.get(streamKey);

        if (keys == null || keys.size() < 1) return;
        // If other items were inserted above the pending post in the meantime, it is no longer at
        // index 0 and is not marked.
        StreamItem item = (StreamItem) sAllSecrets.get(keys.get(0));

        if (item instanceof PendingSecretPost) {
            if (((PendingSecretPost) item).clientId.equals(pendingSecretPost.clientId)) {
                ((PendingSecretPost) item).setFailed(true, context);

                for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                    cacheUpdateListener.onPendingPostSecretAppended();
                }
            }
        }
    }

    /**
     * Returns the live map, so callers can persist it and later hand it back to
     * addAllSubstreamsFromDisk.
     */
    public static ConcurrentHashMap<String, List<Stream>> getAllSubstreams() {
        return sStreamIdsToSubStreams;
    }

    /**
     * Loads a space's substreams from disk only when no keys are stored under that space id in the
     * substream key map; listeners are notified once at the end either way.
     */
    public static void addAllSubstreamsFromDisk(ConcurrentHashMap<String, List<Stream>> newStreams) {
        for (String spaceId : newStreams.keySet()) {
            if (sSubstreamIdsToSecretKeys.get(spaceId) == null ||
                    sSubstreamIdsToSecretKeys.get(spaceId).size() == 0)
                addSubStreams(spaceId, newStreams.get(spaceId), false);
        }

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpaceContentUpdated();
        }
    }

    public static List<Stream> getSubStreams(String spaceId) {
        return sStreamIdsToSubStreams.get(spaceId);
    }

    public static int getSubstreamsSize(String spaceId) {
        List<Stream> subStreamsList = sStreamIdsToSubStreams.get(spaceId);
        return subStreamsList != null ? subStreamsList.size() : 0;
    }

    /**
     * Appends one space list per explore list without clearing earlier ones, so each call adds to
     * sExploreSpaces.
     */
    public static void populateExploreSpaces(ExploreSpacesResponse response) {
        for (ExploreList list : response.Lists) {
            sExploreSpaces.add(list.Spaces);
        }
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onExploreSpacesUpdated();
        }
    }

    /**
     * A null list keeps current chats; otherwise the chat list is replaced and each chat's
     * messages are rebuilt through addChatDetails, which notifies per chat before the final
     * onAllChatsUpdated.
     */
    public static void addAllChats(List<ClientChat> chats) {
        if (chats == null) return;
        sAllChats.clear();
        sAllChats.addAll(chats);

        // always add chat details
        for (ClientChat chat : chats) {
            addChatDetails(chat);
        }
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onAllChatsUpdated();
        }
    }

    /**
     * If several chats share the session id, only the last match is removed.
     */
    public static void deleteChatLocally(String sessionId ) {
        ClientChat existingChat = null;
        for (ClientChat chat : sAllChats) {
            if (chat.SessionId.equals(sessionId)) {
                existingChat = chat;
            }
        }
        if (existingChat != null) {
            sAllChats.remove(existingChat);
            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onAllChatsUpdated();
            }
        }
    }

    /**
     * Stores a chat's flattened message list under its session id, registering the chat first if
     * its session id is new.
     */
    public static void addChatDetails(ClientChat newChat) {
        if (newChat == null) return;

        // add the chat if it is not known yet
        addChat(newChat);

        // The stored list may be the chat's own Messages list when it has at most one message, and
        // merging edits message objects from that list.
        List<ChatMessage> messages = flattenMessages(newChat.Messages);

        // append an empty message after a seen, non-system message sent by self
        if (messages != null && messages.size() > 0 && messages.get(messages.size()-1).Self &&
                (!messages.get(messages.size()-1).SystemMessage && messages.get(messages.size()-1).Seen)) {
            // An entry with a null Message marks that the last message is the user's own and was
            // seen; addNewMessageReceived removes this marker before merging new text.
            ChatMessage timeStampMessage = new ChatMessage();
            timeStampMessage.Message = null;
            messages.add(timeStampMessage);
        }
        sChatDetails.put(newChat.SessionId, messages);

        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onChatDetailsUpdated(newChat.SessionId);
        }
    }

    /**
     * Clears the first message in each chat whose ImageUrl matches, so the same image is not
     * matched again; if several chats match, listeners hear about the last one.
     */
    public static void markChatImageSeen(String imageUrl) {
        if (imageUrl == null) return;

        Logger.logVerbose("s", "marking seen???");

        String sessionId = null;
        for (ClientChat chat : sAllChats) {
            List<ChatMessage> detailedChat = sChatDetails.get(chat.SessionId);

            for (ChatMessage messageDetail : detailedChat) {
                if (imageUrl.equals(messageDetail.ImageUrl)) {
                    sessionId = chat.SessionId;
                    Logger.logVerbose("s", "HERE WE ARE????");
                    messageDetail.ImageSeen = true;
                    messageDetail.ImageUrl = null;
                    break;
                }
            }

        }
        if (sessionId!=null) {
            for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                cacheUpdateListener.onChatDetailsUpdated(sessionId);
            }
        }
    }

    /**
     * Attaches the uploaded image URL to the first message with the given temporary id and
     * notifies once; the session must already have a message list, since it is not null-checked.
     */
    public static void updateConversationMessage(String uniqueTemporaryId, String imageUrl, String sessionId) {
        if (sessionId == null) return;

        List<ChatMessage> conversationMessages = sChatDetails.get(sessionId);

        for(ChatMessage messageDetail : conversationMessages) {
            if (messageDetail.uniqueTemporaryId == null) continue;
            if (messageDetail.uniqueTemporaryId.equals(uniqueTemporaryId)) {
                messageDetail.ImageUrl = imageUrl;
                Logger.logVerbose("s", "SETTING THIS IN MEMORY "+ messageDetail.ImageUrl);
                for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
                    cacheUpdateListener.onChatDetailsUpdated(sessionId);
                }
                break;
            }
        }
        Logger.logVerbose("s", "RETURNIN");
    }

    /**
     * Merges runs of plain text messages from the same sender into one entry, joining text with
     * newlines and keeping the later SentTime. Example: Self texts "hi", "there", then a reply
     * give two entries, "hi\nthere" and the reply.
     */
    private static List<ChatMessage> flattenMessages(List<ChatMessage> messages) {
        // Lists of zero or one message, and null, are returned as given.
        if (messages == null || messages.size() <= 1) return messages;

        ArrayList<ChatMessage> result = new ArrayList<ChatMessage>();
        for (ChatMessage message : messages) {
            // USE CASE I. if it contains an image
            if (!TextUtils.isEmpty(message.ImageUrl)) {
                result.add(message);
                continue;
            }
            // use case II. if it is image seen
            if (message.ImageSeen) {
                result.add(message);
                continue;
            }
            // USE CASE III. if the result list is empty, then add it.
            if (result.size() == 0) {
                result.add(message);
                continue;
            }

            // USE CASE IV. if it is a system message
            if (message.SystemMessage) {
                result.add(message);
                continue;
            }

            // USE CASE V. if this is a slash me
            if (message.isSlashMe()) {
                result.add(message);
                continue;
            }

            // From here on, the message is plain text and the result is non-empty, so there is a
            // last entry to compare with.
            ChatMessage lastMessage = result.get(result.size() - 1);
            // Last message was a system message
            if (lastMessage.SystemMessage) {
                result.add(message);
                continue;
            }

            if (!TextUtils.isEmpty(lastMessage.ImageUrl)) {
                result.add(message);
                continue;
            }

            if (lastMessage.isSlashMe()){
                result.add(message);
                continue;
            }

            // USE CASE VI.  if the last message is the same user
            if (lastMessage.Self == message.Self && !lastMessage.isSlashMe() && !lastMessage.ImageSeen) {
                lastMessage.Message += "\n" + message.Message;
                lastMessage.SentTime = message.SentTime;
            // USE CASE VII. ELSE. just add normally
        } else {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Applies the same merge rules as flattenMessages to one new message, but listeners are not
     * notified, so the caller refreshes the chat view.
     */
    public static void addNewMessageReceived(String sessionId, ChatMessage message) {

        List<ChatMessage> existingMessages = sChatDetails.get(sessionId);
        // A session with no stored messages starts a new list holding just this message.
        if (existingMessages == null) {
            List<ChatMessage> allNewMessages = new ArrayList<>();
            allNewMessages.add(message);
            sChatDetails.put(sessionId, allNewMessages);
            return;
        }
        // use case I. if it contains an image
        if (!TextUtils.isEmpty(message.ImageUrl)) {
            existingMessages.add(message);
            return;
        }
        // use case II. slash me
        if (message.isSlashMe()) {
            existingMessages.add(message);
            return;
        }

        ChatMessage mostRecentMessage = existingMessages.get(existingMessages.size()-1);
        // A trailing null-Message marker from addChatDetails is dropped first, so text merges into
        // the real last message.
        if (mostRecentMessage.Message == null) {
            existingMessages.remove(mostRecentMessage);
            mostRecentMessage = existingMessages.get(existingMessages.size()-1);
        }
        // same sender as the most recent message
        if (mostRecentMessage.Self == message.Self) {
            StringBuilder newConcatMessage = new StringBuilder();
            newConcatMessage.append(mostRecentMessage.Message).append("\n").append(message.Message);
            mostRecentMessage.Message = newConcatMessage.toString();
        } else {
            existingMessages.add(message);
        }
    }

    public static List<ChatMessage> getMessagesList(String sessionId) {
        // Returns the stored list when present, so appends by addNewMessageReceived show up for
        // holders of it.
        return sChatDetails.get(sessionId) == null ? new ArrayList<ChatMessage>() : sChatDetails.get(sessionId);

    }

    /**
     * The cast assumes the stored object is a StreamItem; a promo or other object under that id
     * would throw ClassCastException.
     */
    public static StreamItem getSecretFromId(String uuid) {
        return (StreamItem) sAllSecrets.get(uuid);
    }

    /**
     * Returns the first chat with a matching session id, or null.
     */
    public static ClientChat getChatForConversation(String currSessionId) {
        for (ClientChat chat : sAllChats) {
            if (chat.SessionId.equals(currSessionId)) return chat;
        }
        return null;
    }

    /**
     * Session ids are unique in sAllChats: a chat whose session id is already present is ignored
     * and no listener is notified.
     */
    public static void addChat(ClientChat chat) {
        for (ClientChat existingChat : sAllChats) {
            if (existingChat.SessionId.equals(chat.SessionId)) return;
        }

        sAllChats.add(chat);
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onAllChatsUpdated();
        }
    }

    /**
     * True only when the id maps to a StreamItem with a non-null, non-empty comment list.
     */
    public static boolean doesSecretHaveComments(String secretId) {
        return (sAllSecrets.get(secretId) != null &&
                sAllSecrets.get(secretId) instanceof StreamItem) &&
                (((StreamItem) sAllSecrets.get(secretId)).comments != null &&
                        ((StreamItem) sAllSecrets.get(secretId)).comments.size() > 0);
    }

    /**
     * Empties posts, substream keys and substreams, chats and messages, and notifications without
     * notifying listeners; top-level feed key lists, spaces, explore data and image results are
     * kept.
     */
    public static void clear() {
        sAllSecrets.clear();
        sSubstreamIdsToSecretKeys.clear();
        sStreamIdsToSubStreams.clear();
        sAllChats.clear();
        sChatDetails.clear();
        sNotifications.clear();
    }

    /**
     * Clears the space's new marker and notifies the space list; an unknown id does nothing.
     */
    public static void clearNew(String spaceId) {
        Logger.logVerbose("s", "Clearing new marker on "+spaceId+".");

        Space space = getSpaceFromId(spaceId);
        if (space == null) return;
        space.isNew = false;
        for (SecretCacheUpdatesListener cacheUpdateListener : sSecretCacheUpdatesListeners) {
            cacheUpdateListener.onSpacesListUpdated();
        }
    }
}
