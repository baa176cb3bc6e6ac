/*
 * Glide target that loads a remote promo icon into the holder's icon view and resizes that view to
 * match the loaded bitmap.
 */
package ly.secret.android.ui.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

import ly.secret.android.utils.SizeUtils;

class PromoViewHolder$PromoRemoteImageScaleUpTarget extends BaseTarget<Bitmap> {
    final PromoViewHolder holder;
    private Context context;

    public PromoViewHolder$PromoRemoteImageScaleUpTarget(PromoViewHolder holder,
            Context context) {
        super();
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Reports the icon view's current size to Glide, falling back to 60 by 60 when the view
        // still has zero width, as it does before its first layout.
        int[] size = holder.iconView.getWidth() == 0 ? new int[] {60, 60}
                : new int[] {holder.iconView.getWidth(), holder.iconView.getHeight()};
        cb.onSizeReady(size[0], size[1]);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        ViewGroup.LayoutParams params = holder.iconView.getLayoutParams();
        // The bitmap's pixel width and height are passed through dpToPx as if they were dp, so the
        // final view size follows the screen density rather than the raw bitmap size. The new
        // layout params are set before the bitmap, so the view already has that size when the
        // image appears.
        int width = SizeUtils.dpToPx(context, bitmap.getWidth());
        int height = SizeUtils.dpToPx(context, bitmap.getHeight());

        params.width = width;
        params.height = height;

        holder.iconView.setLayoutParams(params);
        holder.iconView.setImageBitmap(bitmap);
    }
}
