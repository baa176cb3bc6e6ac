/*
 * Builds the onboarding screen in code as a vertical, centred stack of six children added in a
 * fixed order: logo, illustration, message, page dots, progress bar and button. The illustration
 * and progress bar start hidden. Callers fill in text, colours and images through the setters,
 * which look up strings by id through LocalizedStrings.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ly.secret.android.R;

/**
 * The onboarding screen of PhoenixSplashActivity on a coloured background: logo, illustration,
 * message, the page dots, the content area (the progress shown while a request runs) and one
 * button, whose id is R.id.button.
 */
public class OnboardingView extends LinearLayout {
    private final ImageView logo;
    private final ImageView illustration;
    private final TextView message;
    private final TextView indicator;
    private final ProgressBar content;
    private final Button button;

    public OnboardingView(Context context) {
        this(context, null);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        logo = new ImageView(context);
        addView(logo);
        illustration = new ImageView(context);
        // Stays hidden until setIllustration supplies an image, which also shows it.
        illustration.setVisibility(View.GONE);
        addView(illustration);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        addView(message);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        // A fixed text of three bullets; no page is marked as the current one.
        indicator.setText("\u2022 \u2022 \u2022");
        addView(indicator);
        content = new ProgressBar(context);
        // Hidden until setContentVisible(true).
        content.setVisibility(View.GONE);
        addView(content);
        button = new Button(context);
        // The id lets callers find the button with findViewById, as with an inflated view.
        button.setId(R.id.button);
        addView(button);
    }

    public void setImageResource(int resId) {
        logo.setImageResource(resId);
    }

    public void setContentVisible(boolean visible) {
        content.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIllustration(int resId) {
        illustration.setImageResource(resId);
        illustration.setVisibility(View.VISIBLE);
    }

    /**
     * stringId is a string resource id resolved through LocalizedStrings, not the text itself;
     * textColor is a colour value, not a resource id.
     */
    public void setMessage(int stringId, int textColor) {
        message.setText(LocalizedStrings.getInstance(getContext()).getString(stringId));
        message.setTextColor(textColor);
    }

    /**
     * This replaces any earlier click listener, and the plain background colour replaces the
     * button's default drawable, so its pressed-state look goes too.
     */
    public void setButton(int stringId, View.OnClickListener listener, int textColor, int backgroundColor) {
        button.setText(LocalizedStrings.getInstance(getContext()).getString(stringId));
        button.setOnClickListener(listener);
        button.setTextColor(textColor);
        button.setBackgroundColor(backgroundColor);
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setScreenColor(int color) {
        setBackgroundColor(color);
    }
}
