/*
 * Bitmap helpers for cropping, scaling and rotating, plus a way to run work off the UI thread
 * behind a progress dialog. cropAndScale fits a source bitmap into an exact target size by scaling
 * and center-cropping, or by centering on a blank canvas. runWithProgress shows a dialog, then
 * starts a LifecycleTask on a new thread. That task registers with the MonitoredActivity so the
 * dialog hides and shows with the activity, and it is torn down through a DialogDismisser posted
 * to the given handler.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.Closeable;

import ly.secret.android.ui.crop.MonitoredActivity;

public class BitmapUtils
{
    /**
     * Returns an i-by-j bitmap. When flag is set or the source covers the target, it scales to
     * fill and crops the center. Otherwise it centers the source unscaled. The caller's matrix
     * receives the scale.
     */
    @SuppressWarnings("ConstantConditions")
    public static Bitmap cropAndScale(Matrix matrix, Bitmap bitmap, int i, int j, boolean flag)
    {
        int k = bitmap.getWidth() - i;
        int l = bitmap.getHeight() - j;
        float f;
        float f1;
        float f2;
        int i1;
        Bitmap result;
        if (flag || k >= 0 && l >= 0)
        {
            f1 = bitmap.getWidth();
            f2 = bitmap.getHeight();
            // A source that is relatively wider than the target is fitted by height and a taller
            // one by width, so the other side overflows and is cropped. Example: 200x100 into
            // 100x100 gives a ratio of 2 > 1 and f = 100/100.
            if (f1 / f2 > (float)i / (float)j)
            {
                f = (float)j / f2;
                // Factors in [0.9, 1.0] skip scaling and rely on the crop alone; 105 rows into 100
                // gives f of about 0.952, so 5 rows are cropped instead.
                if (f < 0.9F || f > 1.0F)
                {
                    matrix.setScale(f, f);
                } else
                {
                    matrix = null;
                }
            } else
            {
                f = (float)i / f1;
                if (f < 0.9F || f > 1.0F)
                {
                    matrix.setScale(f, f);
                } else
                {
                    matrix = null;
                }
            }
            Bitmap scaled;
            if (matrix != null)
            {
                scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else
            {
                scaled = bitmap;
            }
            // The overflow is split evenly, so the crop is centered. In the 200x100 example, k =
            // 100 and the crop starts at x = 50.
            k = Math.max(0, scaled.getWidth() - i);
            l = Math.max(0, scaled.getHeight() - j);
            result = Bitmap.createBitmap(scaled, k / 2, l / 2, i, j);
            // Only an intermediate bitmap created here is recycled; the caller's bitmap is left
            // alone.
            if (scaled != bitmap)
            {
                scaled.recycle();
            }
        } else
        {
            // Source is smaller than the target and upscaling is not allowed: center it on a blank bitmap
            result = Bitmap.createBitmap(i, j, android.graphics.Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Example: 50x200 into 100x100 gives k = -50 and l = 100, so src is (0,50)-(50,150),
            // and the margins (25, 0) give dest (25,0)-(75,100).
            i1 = Math.max(0, k / 2);
            int j1 = Math.max(0, l / 2);
            Rect src = new Rect(i1, j1, i1 + Math.min(i, bitmap.getWidth()), j1 + Math.min(j, bitmap.getHeight()));
            i1 = (i - src.width()) / 2;
            int k1 = (j - src.height()) / 2;
            canvas.drawBitmap(bitmap, src, new Rect(i1, k1, i - i1, j - k1), null);
        }
        return result;
    }

    /**
     * A null argument does nothing, and any Throwable from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (Throwable throwable) { }
    }

    /**
     * Maps display rotation codes 0 to 3 to degrees; any other value is treated as 0.
     */
    public static int getDisplayRotation(Activity activity)
    {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation())
        {
        default:
            return 0;

        case 0:
            return 0;

        case 1:
            return 90;

        case 2:
            return 180;

        case 3:
            return 270;
        }
    }

    /**
     * Returns a new filtered bitmap rotated by f degrees; the source is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float f)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The dialog is indeterminate and not cancelable, so it stays until the task's dismisser runs.
     */
    public static void runWithProgress(MonitoredActivity monitoredactivity, String s, String s1, Runnable runnable, Handler handler)
    {
        ProgressDialog dialog = ProgressDialog.show(monitoredactivity, s, s1, true, false);
        (new Thread(new LifecycleTask(monitoredactivity, runnable, dialog, handler))).start();
    }

    /**
     * Ties a background job to the activity lifecycle, keeping the dialog's visibility in step
     * with the activity until the job finishes or the activity is destroyed.
     */
    static class LifecycleTask extends ly.secret.android.ui.crop.MonitoredActivity.LifecycleListener
        implements Runnable
    {

        final MonitoredActivity activity;
        final ProgressDialog dialog;
        private final Handler handler;
        private final Runnable runnable;
        /**
         * The same instance is both posted and removed, so removeCallbacks in onDestroyed matches
         * the pending post from run.
         */
        private final Runnable dismissRunnable = new DialogDismisser(this);

        @Override
        public void onDestroyed(MonitoredActivity monitoredactivity)
        {
            // Dismisses at once on destroy and drops any dismissal still queued, so it does not
            // run a second time.
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        @Override
        public void onStarted(MonitoredActivity monitoredactivity)
        {
            dialog.show();
        }

        @Override
        public void onStopped(MonitoredActivity monitoredactivity)
        {
            dialog.hide();
        }

        @Override
        public void run()
        {
            try
            {
                runnable.run();
                return;
            }
            finally
            {
                // Posting from finally means the dialog is dismissed on the handler's thread even
                // when the job throws.
                handler.post(dismissRunnable);
            }
        }

        public LifecycleTask(MonitoredActivity monitoredactivity, Runnable runnable1, ProgressDialog progressdialog, Handler handler1)
        {
            activity = monitoredactivity;
            dialog = progressdialog;
            runnable = runnable1;
            // Registers before the thread starts, so lifecycle changes during the job reach this
            // listener.
            activity.addLifeCycleListener(this);
            handler = handler1;
        }

    }

}
