/*
 * Text view that sets its typeface from the first AdvancedTextView styleable attribute in XML, or
 * from a later call to loadTypeface. A failed or empty lookup keeps the current face.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.utils.Log;

public class AdvancedTextView  extends TextView {
	public AdvancedTextView(Context context) {
		// The code-only constructor skips attribute handling, so the default typeface stays until
		// loadTypeface is called.
		super(context);
	}

	public AdvancedTextView(Context context, AttributeSet attr) {
		super(context, attr);
		applyAttributes(context, attr);
	}

	public AdvancedTextView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);

		applyAttributes(context, attr);
	}

	private void applyAttributes(Context context, AttributeSet attr) {
		TypedArray typedArray = context.obtainStyledAttributes(attr,
				R.styleable.AdvancedTextView);
		// Null when the attribute is absent; it is passed to loadTypeface as is.
		String typefaceName = typedArray.getString(0);

		loadTypeface(context, typefaceName);

		typedArray.recycle();
	}

	/**
	 * Returns true only after the face is set; a lookup exception is logged and, like a null
	 * result, yields false.
	 */
	public boolean loadTypeface(Context context, String typefaceName) {
		Typeface tf;

		try {
			tf = Typefaces.getTypeface(context, typefaceName);
		} catch (Exception e) {
			Log.error(Log.TAG, "Could not get typeface: " + e.getMessage());
			return false;
		}

		if (tf == null) {
			return false;
		}
		setTypeface(tf);

		return true;
	}
}
