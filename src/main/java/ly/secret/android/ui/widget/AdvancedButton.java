/*
 * Button whose typeface can come from the AdvancedTextView styleable in layout XML or later from a
 * call to loadTypeface. A failed lookup is logged and leaves the current face in place.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import ly.secret.android.R;
import ly.secret.android.utils.Log;

public class AdvancedButton extends Button {
	public AdvancedButton(Context context) {
		super(context);
	}

	public AdvancedButton(Context context, AttributeSet attr) {
		super(context, attr);
		applyAttributes(context, attr);
	}

	public AdvancedButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		applyAttributes(context, attr);
	}

	private void applyAttributes(Context context, AttributeSet attr) {
		TypedArray typedArray = context.obtainStyledAttributes(attr,
				R.styleable.AdvancedTextView);
		// Index 0 is the first attribute of the styleable; getString returns null when the layout
		// does not set it, and that null is passed on unchanged.
		String typefaceName = typedArray.getString(0);

		loadTypeface(context, typefaceName);

		typedArray.recycle();
	}

	/**
	 * True only when setTypeface actually ran; a thrown exception or a null result returns false.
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
