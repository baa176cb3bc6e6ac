/*
 * Glide target that shows a post card's delivered icon, moves the header text right to clear it,
 * and tints the icon by whether the post has an image.
 */
package ly.secret.android.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

import ly.secret.android.R;
import ly.secret.android.model.Post;

class PostViewHolder$DeliveredIconTarget extends BaseTarget<Bitmap> {
    final PostViewHolder holder;

     PostViewHolder$DeliveredIconTarget(PostViewHolder holder) {
     	this.holder = holder;
     }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Requests a square bitmap of iconSize, which the holder sets from 15 dp.
        cb.onSizeReady(holder.iconSize, holder.iconSize);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        holder.deliveredIconView.setImageBitmap(bitmap);

        // shift the header text right by the icon width
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.headerText.getLayoutParams();
        Resources resources = holder.context.getResources();

        // The offset is the bitmap width plus the content padding plus half the card padding; a 45
        // px icon with 48 and 24 px paddings gives 117 px.
        int margin_start = bitmap.getWidth() + resources.getDimensionPixelOffset(R.dimen.card_content_padding) + resources.getDimensionPixelOffset(R.dimen.card_padding_half);

        params.leftMargin = margin_start;

        holder.headerText.setLayoutParams(params);

        // The icon is white over a post image and gray otherwise; a null post takes the gray
        // branch.
        if(holder.item.post != null && ((Post) holder.item.post).hasImage()) {
            holder.deliveredIconView.setColorFilter(Color.WHITE);
        } else {
            holder.deliveredIconView.setColorFilter(Color.GRAY);
        }
    }

	
}
