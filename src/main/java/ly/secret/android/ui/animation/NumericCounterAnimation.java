/*
 * An Animation that counts a TextView's number from startValue to endValue over 1200 ms, writing
 * the current integer followed by the suffix on each frame and keeping the final text when it
 * ends.
 */
package ly.secret.android.ui.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class NumericCounterAnimation extends Animation {

    private final TextView textView;
    private final int startValue;
    private final int endValue;
    private final String suffix;

    /**
     * endValue comes before startValue in the parameter list; the three-argument constructor
     * counts up from 0.
     */
    public NumericCounterAnimation(TextView $textView, int endValue, int startValue, String suffix) {
        this.startValue = startValue;
        this.endValue = endValue;
        textView = $textView;
        this.suffix = suffix;

        this.setDuration(1200);
        this.setFillAfter(true);
    }

    public NumericCounterAnimation(TextView $textView, int endValue, String suffix) {
        this($textView, endValue, 0, suffix);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The step is truncated toward zero; for example start 0, end 50 and interpolatedTime 0.5
        // give 25, shown as "25" plus suffix.
        int diff = (int) ((interpolatedTime / 1.f) * (endValue - startValue));
        textView.setText(Integer.toString(diff + startValue) + suffix);
    }
}
