/*
 * Auto-complete text field that applies a custom typeface named in its XML attributes. The
 * attribute-taking constructors read the first entry of the AdvancedTextView styleable and pass it
 * to loadTypeface. loadTypeface fetches the face from Typefaces and keeps the current face if the
 * lookup throws or returns null.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import ly.secret.android.R;
import ly.secret.android.utils.Log;

public class AdvancedAutoCompleteTextView  extends AutoCompleteTextView {
	public AdvancedAutoCompleteTextView(Context context) {
		// Built from code without attributes, so no custom typeface is applied unless loadTypeface
		// is called afterwards.
		super(context);
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attr) {
		super(context, attr);
		applyAttributes(context, attr);
	}

	public AdvancedAutoCompleteTextView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);

		applyAttributes(context, attr);
	}

	private void applyAttributes(Context context, AttributeSet attr) {
		TypedArray typedArray = context.obtainStyledAttributes(attr,
				R.styleable.AdvancedTextView);
		String typefaceName = typedArray.getString(0);

		loadTypeface(context, typefaceName);

		// Recycled once the name has been read; the TypedArray must not be touched after this.
		typedArray.recycle();
	}

	/**
	 * Returns true only when a typeface was found and set; an exception from the lookup is logged
	 * and gives false, leaving the typeface unchanged.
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
