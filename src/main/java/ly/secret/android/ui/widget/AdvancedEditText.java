/*
 * Edit text that loads its typeface from XML attributes in the same way as the other Advanced
 * widgets, and also hooks the back key before the input method sees it. Constructors store the
 * context and apply the styleable typeface whenever attributes are given. loadTypeface reports
 * whether a face was set.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import ly.secret.android.R;
import ly.secret.android.utils.Log;

public class AdvancedEditText extends EditText {
	
	Context context;
	
	public AdvancedEditText(Context context) {
		super(context);
		this.context = context;
	}

	public AdvancedEditText(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		applyAttributes(context, attr);
	}

	public AdvancedEditText(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;

		applyAttributes(context, attr);
	}

	private void applyAttributes(Context context, AttributeSet attr) {
		TypedArray typedArray = context.obtainStyledAttributes(attr,
				R.styleable.AdvancedTextView);
		String typefaceName = typedArray.getString(0);

		loadTypeface(context, typefaceName);

		typedArray.recycle();
	}
	
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key's ACTION_UP skips the superclass handling and is reported as not handled,
        // so it passes on to the input method; every other key event, including the back key's
        // ACTION_DOWN, gets the default TextView behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK){

            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

	/**
	 * Gives true only after setTypeface; an exception from Typefaces is logged and, like a null
	 * result, returns false with the typeface unchanged.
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
