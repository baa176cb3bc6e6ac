/*
 * Callback for user interactions. Post events carry the view holder, the interaction kind and a
 * long interactionEnd value; comment events carry only the holder and the kind.
 */
package ly.secret.android.ui.feed;

import ly.secret.android.adapters.BasePostViewHolder;
import ly.secret.android.adapters.CommentsAdapter$CommentsViewHolder;

public interface OnInteractionListener {

    public void onPostInteraction(BasePostViewHolder holder, InteractionType event, long interactionEnd);

    public void onCommentInteraction(CommentsAdapter$CommentsViewHolder holder, InteractionType event);
}
