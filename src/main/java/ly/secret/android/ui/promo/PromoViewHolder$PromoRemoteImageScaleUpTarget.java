package ly.secret.android.ui.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import ly.secret.android.imageloading.presenter.target.SimpleTarget;
import ly.secret.android.utils.SizeUtils;

class PromoViewHolder$PromoRemoteImageScaleUpTarget extends SimpleTarget {
    final PromoViewHolder holder;
    private Context context;

    public PromoViewHolder$PromoRemoteImageScaleUpTarget(PromoViewHolder holder,
            Context context) {
        super();
        this.holder = holder;
        this.context = context;
    }

    @Override
    protected int[] a_() {
        return holder.iconView.getWidth() == 0 ? new int[] {60, 60}
                : new int[] {holder.iconView.getWidth(), holder.iconView.getHeight()};
    }

    @Override
    public void a(Bitmap bitmap, boolean fromCache) {
        ViewGroup.LayoutParams params = holder.iconView.getLayoutParams();
        int width = SizeUtils.dpToPx(context, bitmap.getWidth());
        int height = SizeUtils.dpToPx(context, bitmap.getHeight());

        params.width = width;
        params.height = height;

        holder.iconView.setLayoutParams(params);
        holder.iconView.setImageBitmap(bitmap);
    }
}
