/*
 * Holds the content provider authority and the URIs of the feed group view. Each path picks one
 * group type in the provider's query, and cursors are registered for change notification on the
 * URI they were queried with.
 */
package app.ui;

import android.net.Uri;
import android.provider.BaseColumns;

public class FeedContract 
{
	public static final String AUTHORITY = AppConfig.getPackageName() + ".provider.SlyProvider";
    public static final String BASE_URI = "content://" + AUTHORITY + "/";
    
	public static final class FeedItemGroups implements BaseColumns
	{
        public static final Uri CONTENT_URI = Uri.parse(BASE_URI + "feed_item_groups_view");
        public static final Uri MAIN_URI = Uri.parse(BASE_URI + "feed_item_groups_view/main");
        public static final Uri NOTIFICATIONS_URI = Uri.parse(BASE_URI + "feed_item_groups_view/notifications");
        /**
         * The provider only matches this path with a feed id appended as a further segment, such
         * as ".../single/abc".
         */
        public static final Uri SINGLE_URI = Uri.parse(BASE_URI + "feed_item_groups_view/single");
        public static final Uri MAIN_CIRCLE_URI = Uri.parse(BASE_URI + "feed_item_groups_view/main_circle");
        public static final Uri MAIN_BEYOND_URI = Uri.parse(BASE_URI + "feed_item_groups_view/main_beyond");
        public static final Uri HIDDEN_URI = Uri.parse(BASE_URI + "feed_item_groups_view/hidden");
	}
}
