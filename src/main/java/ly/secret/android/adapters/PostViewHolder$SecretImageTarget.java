package ly.secret.android.adapters;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import ly.secret.android.imageloading.presenter.target.SimpleTarget;
import ly.secret.android.ui.feed.blur.PreCalculatedBlurBitmap;

public class PostViewHolder$SecretImageTarget extends SimpleTarget {
        final PostViewHolder holder;
        private int imageSize;
		

		public PostViewHolder$SecretImageTarget(PostViewHolder holder, int imageSizePx) {
			this.holder = holder;
			this.imageSize = imageSizePx;
        }

        @Override
        protected int[] a_() {
            return new int[] { imageSize, imageSize };
        }

        @Override
        public void a(Bitmap bitmap, boolean fromCache) {
            holder.postImage.setImageBitmap(bitmap);
            if (holder.imageShown || fromCache) {
                holder.postImage.setAlpha(1.0f);
                holder.loadingSpinner.setVisibility(View.INVISIBLE);
                holder.loadingSpinner.setAlpha(1.0f);
            } else {

                holder.postImage.setAlpha(0.0f);
                holder.fadeInImage();
            }
            PreCalculatedBlurBitmap fastBlurImageCallable = new PreCalculatedBlurBitmap(holder.context, holder.item.post, bitmap, holder);
            PostViewHelper.setPendingImageTask(holder.context, holder, fastBlurImageCallable, new Integer[] { 24 });
            holder.bindVisibility(holder.item.post, View.VISIBLE);
            Log.i("PostViewHolder", "Position: setting image");
            a();
        }

    }
