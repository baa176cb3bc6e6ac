/*
 * Text field that reports deletions coming from soft keyboards to an optional listener, and
 * applies a typeface named by a layout attribute. Each input method gets a wrapper around the
 * default input connection. Both a key-up of the delete key and a deleteSurroundingText request
 * reach the listener before the wrapped connection acts. So the listener learns of a deletion
 * while the text still changes as usual. The typeface is read from attributes only by the
 * constructors that receive them.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import ly.secret.android.R;

/**
 * EditText that tells a listener about backspaces coming from soft keyboards, and takes its
 * typeface from the first attribute of R.styleable.AdvancedTextView.
 */
public class BackspaceEditText extends EditText {
    Context context;
    /**
     * Read by the inner connection at dispatch time, so a listener set after the keyboard connects
     * still gets callbacks. When it is null, nothing is reported.
     */
    protected OnBackspaceListener backspaceListener;

    public BackspaceEditText(Context context) {
        super(context);
        this.context = context;
    }

    public BackspaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readTypefaceAttributes(context, attrs);
    }

    public BackspaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readTypefaceAttributes(context, attrs);
    }

    public void setBackspaceListener(OnBackspaceListener listener) {
        this.backspaceListener = listener;
    }

    private void readTypefaceAttributes(Context context, AttributeSet attrs) {
        int[] attrsArray = R.styleable.AdvancedTextView;
        // Index 0 of the returned array is the first entry of the styleable. The array is recycled
        // only after loadTypeface returns, and loadTypeface catches its own exceptions, so that
        // recycle step is reached.
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        String typefaceName = ta.getString(0);
        loadTypeface(context, typefaceName);
        ta.recycle();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning false on back-key release leaves the event unconsumed here, so normal back
        // handling still gets it. Every other key goes on to the input method as usual.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        // Each call builds a fresh wrapper around whatever the superclass returns, passing true as
        // the mutable flag.
        return new BackspaceInputConnection(super.onCreateInputConnection(info), true);
    }

    public class BackspaceInputConnection extends InputConnectionWrapper {
        public BackspaceInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only ACTION_UP with KEYCODE_DEL triggers the listener, with -1, -1 because a key
            // event carries no lengths. Every event, that one included, still goes to the wrapped
            // connection, so the listener observes the deletion rather than replacing it.
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DEL:
                            if (backspaceListener != null) {
                                backspaceListener.onBackspaceDispatched(-1, -1);
                            }
                            break;
                        default:
                            return super.sendKeyEvent(event);
                    }
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean finishComposingText() {
            try{
                return super.finishComposingText();
            }
            catch(NullPointerException e){
                Logger.logErrorWithThrowable("AppLog", "Suppressing unnecessary NPE.", e);
                return true;
            }
        }

        @Override
        public boolean deleteSurroundingText(int leftLength, int rightLength) {
            // The listener gets the requested lengths unchanged before the text is removed. For
            // example, a request of (2, 0) arrives as leftLength 2 and rightLength 0.
            if (backspaceListener != null) {
                backspaceListener.onBackspaceDispatched(leftLength, rightLength);
            }
            return super.deleteSurroundingText(leftLength, rightLength);
        }
    }

    public interface OnBackspaceListener {
        /**
         * leftLength and rightLength are both -1 when the deletion came from a key event rather
         * than a surrounding-text request.
         */
        void onBackspaceDispatched(int leftLength, int rightLength);
    }

    /**
     * Returns false and keeps the current typeface if the loader throws or yields null. A null or
     * unknown name is handed to the loader as it is.
     */
    public boolean loadTypeface(Context context, String str) {
        Typeface tf;
        try {
            tf = TypefaceLoader.loadTypeface(context, str);
        } catch (Exception e) {
            Logger.logErrorWithThrowable("AppLog", "Could not get typeface: "+e.getMessage(), e);
            return false;
        }
        if (tf == null) {
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
