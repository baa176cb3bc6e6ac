/*
 * Base listener with empty callbacks; subclasses override just the events they need.
 */
package ly.secret.android.model;

public class LocalDataUpdatesListener {
  public void onCommentDeletedLocally() {
  }

  public void onCommentPostedLocally() {
  }

  public void onCommentLikedLocally() {
  }

  public void onCommentUnlikedLocally() {
  }
}
