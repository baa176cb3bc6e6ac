package ly.secret.android.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import ly.secret.android.R;
import ly.secret.android.imageloading.presenter.target.SimpleTarget;

class PostViewHolder$DeliveredIconTarget extends SimpleTarget {
    final PostViewHolder holder;

     PostViewHolder$DeliveredIconTarget(PostViewHolder holder) {
     	this.holder = holder;
     }

    @Override
    protected int[] a_() {
        return new int[] { holder.iconSize, holder.iconSize };
    }

    @Override
    public void a(Bitmap bitmap, boolean fromCache) {
        holder.deliveredIconView.setImageBitmap(bitmap);

        // shift the header text right by the icon width
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.headerText.getLayoutParams();
        Resources resources = holder.context.getResources();

        int margin_start = bitmap.getWidth() + resources.getDimensionPixelOffset(R.dimen.card_content_padding) + resources.getDimensionPixelOffset(R.dimen.card_padding_half);

        params.leftMargin = margin_start;

        holder.headerText.setLayoutParams(params);

        if(holder.item.post != null && holder.item.post.hasImage()) {
            holder.deliveredIconView.setColorFilter(Color.WHITE);
        } else {
            holder.deliveredIconView.setColorFilter(Color.GRAY);
        }
    }

	
}
