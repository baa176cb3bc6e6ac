/*
 * Scales and crops a bitmap so it fills exactly the requested size, drawing into a pooled bitmap
 * of that size when the pool has one.
 */
package app.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

final class CenterCrop extends BitmapTransformation 
{
    @Override
    public Bitmap transform(Bitmap toTransform, BitmapPool pool, int outWidth, int outHeight) 
    {
        if (outWidth > 0 && outHeight > 0) 
        {
            Bitmap.Config config = toTransform.getConfig();
            // The pool may return null here; centerCrop then allocates a new bitmap in the source
            // config itself.
            Bitmap toReuse = pool.get(outWidth, outHeight, config);
            return ImageResizer.centerCrop(toReuse, toTransform, outWidth, outHeight);
        }
        throw new IllegalArgumentException("Cannot center crop image to width=" + outWidth + " and height=" + outHeight);
    }
}
