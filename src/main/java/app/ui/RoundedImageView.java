/*
 * An ImageView whose content is clipped to a rounded rectangle covering the whole view. The corner
 * radius comes from the rounded_corner_radius dimension, which every constructor reads once.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ly.secret.android.R;

public class RoundedImageView extends ImageView {
    private float cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        readCornerRadius();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readCornerRadius();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readCornerRadius();
    }

    public void readCornerRadius() {
        // getDimensionPixelOffset truncates the dimension to whole pixels before it is stored as a
        // float. The method is public, so it can be called again to reread the resource.
        this.cornerRadius = (float) getContext().getResources().getDimensionPixelOffset(R.dimen.rounded_corner_radius);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current width and height, so the clip follows
        // size changes. Clipping before super.onDraw makes the image draw only inside the rounded
        // shape.
        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight()), this.cornerRadius,
                this.cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
