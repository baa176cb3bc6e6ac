/*
 * Callback that populatePost invokes last, after a post holder is bound.
 */
package ly.secret.android.adapters;

public interface FeedAdapter$OnBindListener {
    public abstract void onBind(PostViewHolder holder);
}
