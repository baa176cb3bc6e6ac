package app.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from URLs into ImageViews and ImageTargets (Glide underneath).
 * An ImageView load starts at into(); a target load starts at start(Context).
 */
public class ImageLoader {

    public static Request load(String url) {
        return new Request(null).load(url);
    }

    public static Request load(ImageContext options) {
        return new Request(options);
    }

    public static Request with(ImageContext options) {
        return new Request(options);
    }

    public static void cancel(ImageView view) {
        Glide.clear(view);
    }

    public static void cancel(ImageTarget target) {
        Glide.clear(target);
    }

    public static void clear(ImageView view) {
        Glide.clear(view);
    }

    public static class Request {
        private final ImageContext options;
        private String url;
        private ImageTarget target;

        Request(ImageContext options) {
            this.options = options;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request url(String url) {
            return load(url);
        }

        public void into(ImageView view) {
            Context context = options != null ? options.context : view.getContext();
            // As a bitmap: callers take the bitmap back out of the view (ImageTimerController).
            Glide.with(context).load(url).asBitmap().into(view);
        }

        public Request into(ImageTarget target) {
            this.target = target;
            return this;
        }

        public void start(Context context) {
            Glide.with(context).load(url).asBitmap().into(target);
        }
    }
}
