/*
 * Holds the views of one promo card and fills them from a Promo. The constructor finds the views,
 * builds one PromoClickListener for the buttons and footer, and creates the remote icon target.
 * The caller sets the promo field and then calls bind, which applies text, both buttons, icon,
 * footer and background, then adds extras chosen by the promo's integer type, such as a counter or
 * a web page. The friend count stored in shared preferences links updateCounter with its animation
 * listener, and sensor events update a compass heading.
 */
package ly.secret.android.ui.promo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.common.collect.ImmutableMap;

import ly.secret.android.R;
import ly.secret.android.model.Promo;
import ly.secret.android.model.PromoAction;
import ly.secret.android.ui.animation.NumericCounterAnimation;
import ly.secret.android.ui.widget.AdvancedTextView;
import ly.secret.android.ui.widget.DialogShower;
import ly.secret.android.utils.BuildUtil;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.SizeUtils;
import ly.secret.android.utils.Util;

public class PromoViewHolder implements SensorEventListener {

    /**
     * Must be set before bind, since every bind step reads it directly.
     */
    public Promo promo;
    public View rootView;
    public TextView titleView;
    public Button firstButton;
    public Button secondButton;
    public WebView webView;
    public ImageView iconView;
    public ImageView backgroundView;
    public ImageView badgeView;
    public RelativeLayout contentLayout;
    public View actionView;
    public View footerView;
    public AdvancedTextView counterView;
    public LinearLayout container;
    public long updatedAt;
    /**
     * Negated, rounded azimuth in degrees from the most recent sensor event; it stays 0 until the
     * first event arrives.
     */
    public float heading = 0f;
    private Target imageTarget;
    SharedPreferences preferences;
    private PromoClickListener clickListener;
    private PromoViewHolder$OnPromoActionListener actionListener;
    /**
     * Passed to SizeUtils.scaleValue when sizing the title of type 12 promos.
     */
    private int scale;
    /**
     * Given by the caller; 3 selects the advanced-message font size in bindText, and any other
     * value selects the promo font size.
     */
    private int layoutType;

    public PromoViewHolder(View rootView, DialogShower dialogShower, int scale, int layoutType,
            PromoViewHolder$OnPromoActionListener actionListener) {
        this.titleView = (TextView) rootView.findViewById(R.id.promo_title);
        this.firstButton = (Button) rootView.findViewById(R.id.promo_action_button);
        this.secondButton = (Button) rootView.findViewById(R.id.promo_second_action_button);
        this.actionView = rootView.findViewById(R.id.promo_footer);
        this.contentLayout = (RelativeLayout) rootView.findViewById(R.id.promo_layout);
        this.iconView = (ImageView) rootView.findViewById(R.id.promo_icon);
        this.backgroundView = (ImageView) rootView.findViewById(R.id.promo_background);
        this.footerView = rootView.findViewById(2131296607);
        this.webView = (WebView) rootView.findViewById(R.id.promo_web_view);
        this.badgeView = (ImageView) rootView.findViewById(R.id.promo_badge);
        this.counterView = (AdvancedTextView) rootView.findViewById(R.id.promo_counter);
        this.container = (LinearLayout) rootView.findViewById(R.id.promo_buttons_wrapper);

        this.rootView = rootView;
        // One listener per holder is shared by both buttons and the footer, and loadWebPage passes
        // the same instance to the page's JavaScript hook.
        this.clickListener = new PromoClickListener(dialogShower, actionListener);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(rootView.getContext());
        this.scale = scale;
        this.layoutType = layoutType;
        this.actionListener = actionListener;

        // Created once and reused by every bindImage call, so a new icon load on this holder goes
        // into the same target as the previous one.
        this.imageTarget = new PromoViewHolder$PromoRemoteImageScaleUpTarget(this, rootView.getContext());
    }

    /**
     * Each bind step runs in a fixed order, and the switch after them overrides some of their
     * results, so new steps that touch the same views must respect that order.
     */
    public void bind(Context context) {
        bindText(context);
        bindButton(context, 0);
        bindButton(context, 1);
        bindImage(context);
        bindActionView(context);
        loadBackground(context);

        // Textures for types 6 and 7 replace whatever loadBackground set, and type 6 also lowers
        // alpha to 0.16, overriding the 1.0 set for a remote background. Types 7 and 11 show the
        // counter, 8 loads the web page, and 12 resizes the title by scale and hides the icon that
        // bindImage had just shown.
        switch (promo.getIntegerType()) {
            case 6:
                this.backgroundView.setImageResource(R.drawable.whispr_texture);
                this.backgroundView.setAlpha(.16f);
                break;

            case 7:
                updateCounter(context);
                this.backgroundView.setImageResource(R.drawable.texture);
                break;

            case 8:
                loadWebPage(context);
                break;

            case 12:
                titleView.setTextSize(SizeUtils.scaleValue(24, scale));
                iconView.setVisibility(View.GONE);
                break;
            case 11:
                updateCounter(context);
                break;

            default:
                break;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void loadWebPage(Context context) {
        // The session id goes both to the JavaScript hook and, as the X-Whispr-Sid header, with
        // the first page request.
        String sessionId = app.ui.SessionManager.getInstance(context).getSid();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        // We want to wipe out any lingering cookies from previous loads.
        CookieManager.getInstance().removeSessionCookie();
        // Keeps links on the promo URL's own host, scheme and port inside this view and opens any
        // other link outside it.
        webView.setWebViewClient(new PromoWebViewClient(promo));
        clickListener.setWebView(webView);
        if (BuildUtil.isBetaBuild()) {
            webView.setWebChromeClient(new PromoViewHolder$1(this));
        }
        Log.d("s", promo.arguments.url);
        // Exposes the hook object to page scripts under the global name secret_hooks, which only
        // works because JavaScript is enabled above.
        webView.addJavascriptInterface(new PromoJavascriptHook(context, sessionId, clickListener, promo, this),
                "secret_hooks");
        webView.loadUrl(
                promo.arguments.url,
                ImmutableMap.of("X-Whispr-Sid", sessionId));
    }

    private void loadBackground(Context context) {
        // Support for remote background images.
        if (promo.arguments.hasBackgroundImage()) {
            // Alpha goes back to 1 because a holder earlier bound as type 6 would otherwise keep
            // its 0.16.
            this.backgroundView.setAlpha(1f);
            Glide.with(context).load(promo.arguments.backgroundImageUrl).into(this.backgroundView);
        } else if (this.backgroundView != null) {
            // Clears both the image and the background drawable so no picture from an earlier
            // promo remains.
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackground(null);
        }
    }

    private void updateCounter(Context context) {
        int count = promo.arguments.count;
        int prefFriendCount = preferences.getInt("pref_friend_count", 0);

        boolean hasCounterAndDenominator = promo.hasCounterAndDenominator();

        // Animates only a positive count that differs from the stored one; for example, stored 3
        // and count 5 animates to 5 and stores 5, while a later bind with 5 just sets the text. A
        // denominator adds a suffix, so a count of 5 over 10 shows 5/10.
        if (count > 0 && count != prefFriendCount) {
            NumericCounterAnimation tween = new NumericCounterAnimation(this.counterView, count,
                    hasCounterAndDenominator ? "/" + promo.arguments.countDenominator : "");
            tween.setAnimationListener(new PromoViewHolder$2(this, count));
            this.counterView.startAnimation(tween);
        } else {
            this.counterView.setText(String.valueOf(count)
                    + (hasCounterAndDenominator ? "/" + promo.arguments.countDenominator
                            : ""));
        }
    }

    private void bindText(Context context) {
        if (titleView != null) {
            switch (layoutType) {
                // Sizes come from dimension resources in pixels, so COMPLEX_UNIT_PX keeps them
                // from being scaled a second time.
                case 3:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                            .getDimensionPixelOffset(R.dimen.font_size_advanced_message));
                    break;
                default:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                            .getDimensionPixelOffset(R.dimen.font_size_promo_message));
                    break;
            }
            titleView.setText(promo.arguments.text);

            // Without a promo text color the title falls back to white, so a previous card's color
            // never carries over.
            if (promo.arguments.hasTextColor()) {
                titleView.setTextColor(promo.arguments.getTextColor());
            } else {
                titleView.setTextColor(Color.WHITE);
            }
        }
    }

    private void bindButton(Context context, int idx) {
        // Skips an index whose button does not exist in this layout. Index 0 needs at least one
        // action and index 1 at least two; otherwise the button is hidden and left unbound.
        if ((idx == 0 && this.firstButton != null) || (idx == 1 && this.secondButton != null)) {
            if (promo.arguments != null && promo.arguments.actions != null) {
                Button button;

                if (idx == 0) {
                    if (promo.arguments.actions.size() < 1) {
                        firstButton.setVisibility(View.GONE);

                        return;
                    } else {
                        firstButton.setVisibility(View.VISIBLE);
                    }
                }

                if (idx == 1) {
                    if (promo.arguments.actions.size() < 2) {
                        secondButton.setVisibility(View.GONE);

                        return;
                    } else {
                        secondButton.setVisibility(View.VISIBLE);
                    }

                }

                PromoAction action = promo.arguments.actions.get(idx);
                button = idx == 0 ? firstButton : secondButton;

                button.setText(action.ButtonText);
                // The holder is the tag that PromoClickListener.onClick reads back to find the
                // promo.
                button.setTag(this);
                button.setOnClickListener(this.clickListener);

                if (action.hasTextColor()) {
                    button.setTextColor(action.getTextColor());
                } else {
                    button.setTextColor(context.getResources().getColor(R.color.promo_text_color));
                }

                // mutate gives this button its own drawable state, so the color set here does not
                // change other views that share the background resource; the cast requires that
                // background to be a GradientDrawable.
                GradientDrawable drawable = (GradientDrawable) button.getBackground().mutate();
                if (action.hasBackgroundColor()) {
                    drawable.setColor(action.getBackgroundColor());
                } else {
                    drawable.setColor(context.getResources().getColor(
                            R.color.promo_button_color));
                }

            }
        }
    }

    private void bindImage(Context context) {
        if (iconView != null) {
            this.iconView.setVisibility(View.VISIBLE);

            // A bundled drawable name takes priority over a remote URL; when the name lookup gives
            // 0, nothing is set and the icon keeps what it showed before.
            if (promo.arguments.hasImageName()) {
                int drawableId = Util.getDrawableId(promo.getImageName());

                if (drawableId != 0) {
                    Drawable drawable = context.getResources().getDrawable(drawableId);

                    ViewGroup.LayoutParams params = iconView.getLayoutParams();
                    // The view is sized to the drawable's intrinsic width and height.
                    params.width = drawable.getIntrinsicWidth();
                    params.height = drawable.getIntrinsicHeight();

                    iconView.setLayoutParams(params);
                    iconView.setImageDrawable(drawable);
                }
            } else if (promo.arguments.hasImageUrl()) {
                // Cleared first so the view shows nothing while the remote bitmap loads.
                this.iconView.setImageDrawable(null);
                Glide.with(context)
                        .load(promo.arguments.imageUrl)
                        .asBitmap()
                        .into(imageTarget);
            } else {
                if (this.iconView != null) {
                    this.iconView.setImageDrawable(null);
                }
            }
        }
    }

    public void bindActionView(Context context) {
        if (this.actionView != null) {
            this.actionView.setTag(this);

            // Reloadable takes precedence over dismissible, the same order PromoClickListener uses
            // for footer clicks; with neither flag set, the footer is hidden.
            if (promo.arguments.reloadable) {
                this.actionView.setVisibility(View.VISIBLE);
                this.actionView.setBackground(
                        context.getResources().getDrawable(R.drawable.promo_refresh));
                this.actionView.setOnClickListener(this.clickListener);
            } else if (promo.arguments.dismissible) {
                this.actionView.setVisibility(View.VISIBLE);
                this.actionView.setBackground(
                        context.getResources().getDrawable(R.drawable.promo_cross));
                this.actionView.setOnClickListener(this.clickListener);
            } else {
                this.actionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first value is read as an azimuth, rounded to whole degrees and negated; for
        // example, 45.6 becomes 46 and heading becomes -46.
        float azimuth = event.values[0];

        int headingDegrees = Math.round(azimuth);

        Log.d("compass", "Heading: " + Float.toString(headingDegrees) + " degrees");

        heading = -headingDegrees;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // noop
    }

}
