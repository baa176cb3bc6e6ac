/*
 * Callback contract for dismissing, acting on a comment holder with a PostAction, or selecting a
 * string.
 */
package app.ui;

public interface ActionListener
{
    void onDismiss();

    void onAction(StreamItemAdapter.CommentHolder commentHolder, PostAction postAction);

    void onSelected(String s);
}
