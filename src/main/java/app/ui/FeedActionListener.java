/*
 * Callbacks a feed view uses for posting, opening items, per-stream actions, and URL
 * subscriptions.
 */
package app.ui;

public interface FeedActionListener
{
    void onPost();

    void startActivity(int pos);

    void onInteractionEvent(String streamId, PostAction action);

    void showSpace(String streamId);

    void showMenu(String streamId);

    void subscribe(String url);

    void unsubscribe(String url);
}
