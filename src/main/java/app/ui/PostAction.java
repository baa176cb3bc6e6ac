/*
 * Kinds of user action on a post or comment, passed to the listener callbacks.
 */
package app.ui;

public enum PostAction
{
    Heart,    HeartPan,    Subscription,    Remove,    Details,    ScrollDetails,    MenuPan,    StoppedAnimation,    Comment,    Flag,
    Share,    ShareIcon,    CommentReported, RetryPendingPost, RemovePendingPost, Attribution, Dislike;

}
