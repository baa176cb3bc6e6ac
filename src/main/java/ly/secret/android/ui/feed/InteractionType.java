/*
 * Kinds of user action on a post or comment that are reported to interaction listeners.
 */
package ly.secret.android.ui.feed;

public enum InteractionType {
    Heart,
    HeartPan,
    Subscription,
    Remove,
    Details,
    ScrollDetails,
    MenuPan,
    StoppedAnimation,
    Comment,
    Flag,
    Share,
    ShareIcon,
    CommentReported,
    RetryPendingPost,
    RemovePendingPost
}
