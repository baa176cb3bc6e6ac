/*
 * Text view that applies a typeface named by the first attribute of the AdvancedTextView
 * styleable, using the same read, load and recycle order as BackspaceEditText. Only the
 * constructors given attributes read it; the context-only constructor keeps the default typeface.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ly.secret.android.R;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readTypefaceAttributes(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readTypefaceAttributes(context, attrs);
    }

    private void readTypefaceAttributes(Context context, AttributeSet attrs) {
        int[] attrsArray = R.styleable.AdvancedTextView;
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        String typefaceName = ta.getString(0);
        loadTypeface(context, typefaceName);
        ta.recycle();
    }

    /**
     * Returns true only when the loader produced a non-null typeface and it was applied. A thrown
     * exception is logged under Logger.TAG and yields false.
     */
    public boolean loadTypeface(Context context, String str) {
        Typeface tf;
        try {
            tf = TypefaceLoader.loadTypeface(context, str);
        } catch (Exception e) {
            Logger.logErrorWithThrowable(Logger.TAG, "Could not get typeface: "+e.getMessage(), e);
            return false;
        }
        if (tf == null) {
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
