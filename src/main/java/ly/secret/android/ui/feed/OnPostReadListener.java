/*
 * Callback that receives the ID of a post that has been read.
 */
package ly.secret.android.ui.feed;

public interface OnPostReadListener {
    public void onPostRead(String secretID);
}
