package ly.secret.android.ui.feed;

import ly.secret.android.adapters.FeedAdapter;

/**
 * Implemented by screens that expose the FeedAdapter behind their list.
 */
public interface ListViewProvider {

    public FeedAdapter getFeedAdapter();
}
