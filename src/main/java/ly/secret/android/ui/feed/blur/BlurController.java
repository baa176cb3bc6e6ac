package ly.secret.android.ui.feed.blur;

import ly.secret.android.adapters.PostViewHolder;

/**
 * Implemented by the activity hosting a feed, which tells whether a row's image is shown blurred.
 */
public interface BlurController {
    boolean isBlurred(PostViewHolder holder);
}
