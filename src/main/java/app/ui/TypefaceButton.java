/*
 * Button that takes a custom typeface by name, from its XML attributes or through loadTypeface;
 * the one-argument constructor reads no attributes, so that button keeps its default typeface
 * until loadTypeface is called.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import ly.secret.android.R;

public class TypefaceButton extends Button {

    public TypefaceButton(Context context) {
        super(context);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTypefaceAttributes(context, attrs);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTypefaceAttributes(context, attrs);
    }

    private void readTypefaceAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.AdvancedTextView);
        // Index 0 is the first attribute of the AdvancedTextView styleable; an unset attribute
        // gives null.
        String typefaceName = values.getString(0);
        loadTypeface(context, typefaceName);
        values.recycle();

    }

    public boolean loadTypeface(Context context, String name) {
        Typeface tf;
        try {
            tf = TypefaceLoader.loadTypeface(context, name);
        } catch (Exception e) {
            Logger.logErrorWithThrowable(Logger.TAG, "Could not get typeface: " + e.getMessage(), e);
            return false;
        }
        // A null name that yields a null typeface falls through and resets the default typeface; a
        // named font that loads as null leaves the current typeface and returns false.
        if (tf == null && name != null) {
            return false;
        }
        setTypeface(tf);

        return true;
    }
}
