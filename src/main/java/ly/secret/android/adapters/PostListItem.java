package ly.secret.android.adapters;

import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.StreamItem;

/**
 * One feed row's item (a post or a pending post) with that row's swipe and like state.
 */
public class PostListItem {
    public final StreamItem post;
    /** Set when the row should animate in on its next bind. */
    public boolean animateIn;
    public boolean likeInProgress;
    public boolean likeSwiping;
    public boolean likeReturning;
    public boolean subscribeSwiping;
    public boolean subscribeClosing;
    public boolean subscribeOpen;
    public boolean swipeInProgress;
    public boolean subscribeLocked;
    public boolean likeEnabled = true;
    public boolean menuEnabled = true;
    public boolean panBackDisabled;

    public PostListItem(SecretPost post) {
        this.post = post;
    }

    public PostListItem(PendingSecretPost post) {
        this.post = post;
    }
}
