/*
 * Glide target for a post's background image: it sets the bitmap and either shows it at once or
 * fades it in. It then queues a blur of the same bitmap and reveals the card's header and icons.
 */
package ly.secret.android.adapters;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

import ly.secret.android.model.Post;
import ly.secret.android.ui.feed.blur.PreCalculatedBlurBitmap;

public class PostViewHolder$SecretImageTarget extends BaseTarget<Bitmap> {
        final PostViewHolder holder;
        private int imageSize;
		

		public PostViewHolder$SecretImageTarget(PostViewHolder holder, int imageSizePx) {
			this.holder = holder;
			this.imageSize = imageSizePx;
        }

        @Override
        public void getSize(SizeReadyCallback cb) {
            // The size is the square imageSizePx passed in by the holder's constructor.
            cb.onSizeReady(imageSize, imageSize);
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            holder.postImage.setImageBitmap(bitmap);
            // When imageShown is set, the image appears immediately and the spinner is hidden;
            // otherwise the image starts transparent and fadeInImage animates it in.
            if (holder.imageShown) {
                holder.postImage.setAlpha(1.0f);
                holder.loadingSpinner.setVisibility(View.INVISIBLE);
                holder.loadingSpinner.setAlpha(1.0f);
            } else {

                holder.postImage.setAlpha(0.0f);
                holder.fadeInImage();
            }
            // Both this line and the next read holder.item.post, so the holder's item must be set
            // before a load completes.
            PreCalculatedBlurBitmap fastBlurImageCallable = new PreCalculatedBlurBitmap(holder.context, (Post) holder.item.post, bitmap, holder);
            // The blur callable is handed to PostViewHelper together with the parameter array
            // {24}.
            PostViewHelper.setPendingImageTask(holder.context, holder, fastBlurImageCallable, new Integer[] { 24 });
            holder.bindVisibility((Post) holder.item.post, View.VISIBLE);
            Log.i("PostViewHolder", "Position: setting image");
        }

    }
