/*
 * ImageView that does not request a new layout when its image is swapped through setImageResource
 * or setImageDrawable. A flag is set around each super call, which turns requestLayout into a
 * no-op for that span. The view keeps its current size and position and skips a layout pass for
 * image changes.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewNoLayout extends ImageView {
	
	private boolean suppressLayout;

	public ImageViewNoLayout(Context context) {
		super(context);
	}
	
	public ImageViewNoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewNoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// Layout requests made while the image is being replaced are ignored
	@Override
	public void requestLayout() {
		if (!suppressLayout) {
			super.requestLayout();
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		suppressLayout = true;
		super.setImageResource(resId);
		suppressLayout = false;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		suppressLayout = true;
		super.setImageDrawable(drawable);
		suppressLayout = false;
	}
}
