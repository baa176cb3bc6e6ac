package ly.secret.android.ui.feed;

import android.widget.ListView;

import ly.secret.android.adapters.FeedAdapter;

/**
 * Implemented by screens that expose the FeedAdapter behind their list, and that list.
 */
public interface ListViewProvider {

    public FeedAdapter getFeedAdapter();

    public ListView getFeedContainer();
}
