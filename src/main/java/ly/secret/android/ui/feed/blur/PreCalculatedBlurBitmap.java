/*
 * Blurs a post's thumbnail in the background, then on the UI thread shows the result in the post's
 * view holder. The thumbnail's alpha is animated over 100 ms toward a value chosen by the host.
 */
package ly.secret.android.ui.feed.blur;

import android.content.Context;
import android.graphics.Bitmap;

import ly.secret.android.adapters.PostViewHolder;
import ly.secret.android.model.Post;

public class PreCalculatedBlurBitmap extends AbstractBlurBitmap {
    private final Post post;
    private final PostViewHolder holder;
    /**
     * Same context as the superclass field, kept here to check whether the host implements
     * BlurController.
     */
    private final Context context2;

    public PreCalculatedBlurBitmap(Context context, Post post, Bitmap bitmap, PostViewHolder holder) {
        super(context, bitmap);
        this.post = post;
        this.holder = holder;
        context2 = context;
    }

    @Override
    protected void onPostExecute(Object bmp) {
        Bitmap bitmap = (Bitmap) bmp;
        showBlurredBitmap(bitmap);
    }

    protected void showBlurredBitmap(Bitmap resultBitmap) {
        // The holder may have been recycled for another post while the blur ran; comparing
        // identity with the captured post drops results that are now stale.
        if (holder.item == null || holder.item.post != post) {
            return;
        }
        // A null result from a failed blur leaves the thumbnail and isBound unchanged.
        if (resultBitmap != null) {
            holder.thumbnail.setColorFilter(null);
            holder.thumbnail.setImageBitmap(resultBitmap);
            // Ends fully opaque only when the host activity reports this holder as blurred.
            // Otherwise it fades to transparent over 100 ms.
            holder.thumbnail.animate().alpha(context2 instanceof BlurController && ((BlurController) context2).isBlurred(holder) ? 1 : 0).setDuration(100).start();
            holder.isBound = true;
            super.onPostExecute(resultBitmap);
        }

    }
}
