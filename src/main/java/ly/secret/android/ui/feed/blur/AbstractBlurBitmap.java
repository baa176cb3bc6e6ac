/*
 * Background task that blurs one bitmap with the shared ImageEffects instance and leaves handling
 * the result to subclasses in onPostExecute.
 */
package ly.secret.android.ui.feed.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.Arrays;

import ly.secret.android.ui.feed.ImageEffects;

public abstract class AbstractBlurBitmap extends AsyncTask {
    protected final Context context;
    protected Bitmap bitmap;

    @Override
    protected Object doInBackground(Object[] args) {
        // Execute arguments arrive as Object[] and are copied into an Integer[], so an argument
        // that is not an Integer throws ArrayStoreException.
        return applyBlur(Arrays.copyOf(args, args.length, Integer[].class));
    }

    public AbstractBlurBitmap(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    protected Bitmap applyBlur(Integer... params) {
        // The first argument is the radius. A radius of 0 or a missing bitmap returns the original
        // bitmap unchanged, after a garbage-collection hint.
        if (params[0] == 0 || bitmap == null) {
            System.gc();
            return bitmap;
        }
        return ImageEffects.getInstance(context).blurBitmap(bitmap,
                params[0]);
    }

}
