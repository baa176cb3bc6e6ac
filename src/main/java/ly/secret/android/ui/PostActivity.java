/*
 * Runs the compose screen for a new post: an EditText whose square background is either a
 * generated colour-and-texture image or a cropped photo, with swipes changing that background.
 * Touches on the field pass through a listener into onTouchEvent. Before a photo is chosen, each
 * finished swipe steps the swatch or mask through handleSwipe; once a photo is chosen, live drags
 * map to blur and brightness. The photo path is a chain of activity results: showImageOptions
 * starts the camera or gallery, onActivityResult copies the image into tempImageFile and starts
 * CropImage, and the crop result decodes that file into backgroundBitmap. swatchIndex, maskIndex,
 * the PendingSecretPost and the theme colours are shared across these steps, and sendPost packs
 * the message, the saved background and the location into the result intent.
 */
package ly.secret.android.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SpringUtil;
import com.google.common.base.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ly.secret.android.Constants;
import ly.secret.android.R;
import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.Mask;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Swatch;
import ly.secret.android.ui.crop.CropImage;
import ly.secret.android.ui.feed.ImageEffects;
import ly.secret.android.ui.widget.AdvancedTextView;
import ly.secret.android.ui.widget.CustomDialogFragment;
import ly.secret.android.ui.widget.Typefaces;
import ly.secret.android.utils.FileUtils;
import ly.secret.android.utils.KeyboardUtils;
import ly.secret.android.utils.LocManager;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.SizeUtils;
import ly.secret.android.utils.StringResources;
import ly.secret.android.utils.Util;

import app.ui.TextWatcherAdapter;

/**
 * Implements TextWatcher only to switch to the den when its tag is typed, and OnClickListener for
 * the den and friends labels.
 */
public class PostActivity extends AbstractSecretActivity implements TextWatcher,
        View.OnClickListener {

    /**
     * Colour schemes applied by applyTheme: DARK suits the white Vanilla background, LIGHT a
     * coloured one, and PHOTO a chosen photo.
     */
    enum Theme {
        LIGHT, DARK, PHOTO
    }

    /**
     * Swipe directions; NOSWIPE makes handleSwipe redraw without stepping any index, and is used
     * for shuffle and for the first render of a photo.
     */
    enum Direction {
        UP, DOWN, LEFT, RIGHT, NOSWIPE
    }

    private static final String TAG = "POST";

    /**
     * Tells handleSwipe which tip or name to flash after redrawing: COLOR for swatch steps,
     * BACKGROUND for mask steps, and SHUFFLE for nothing.
     */
    enum BackgroundChange {
        BACKGROUND, COLOR, SHUFFLE
    }

    /**
     * Reused by drawScaledBitmap and reset before each use, so a scale from an earlier draw never
     * carries over.
     */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Position in swatches; 0 is Vanilla (#FFFFFF), which handleSwipe, needsImageSave and the
     * theme choice treat as the plain white state.
     */
    private int swatchIndex = 0;
    private int maskIndex = 0;
    /**
     * Last blur radius and brightness actually rendered on a photo; handleSwipe writes them only
     * after a successful redraw, and trackSendPressed reports them.
     */
    private float blurAmount = 0.0001f;
    private float brightnessAmount = 0.8f;
    private float baseOffset = 0.0f;
    private float minBrightness = 0.2f;

    /**
     * Cropped photo decoded in onActivityResult; handleSwipe always filters this original, so
     * repeated blur and brightness changes do not stack.
     */
    private Bitmap backgroundBitmap;

    private SharedPreferences prefs;

    /**
     * Label colours for the chosen and unchosen audience, set by applyTheme and read by selectDen
     * and selectFriends.
     */
    private int activeTextColor;
    private int inactiveTextColor;
    /**
     * Clamped drag offsets in pixels, from 0 to screenWidth, that map to blur (X) and brightness
     * (Y); each keeps its value while the other axis is dragged.
     */
    private float swipeOffsetX;
    private float swipeOffsetY;
    /**
     * Axis locked for the current photo drag; null between gestures and reset on ACTION_UP.
     */
    private Direction swipeDirection;

    EditText messageField;
    ImageView cameraButton;
    ImageView shuffleButton;
    File tempImageFile;
    private ImageView backButton;
    private TextView toastText;
    TextView sendButton;
    private TextView denLabel;
    private TextView friendsLabel;

    /**
     * -1 means not yet measured; the first global layout stores the baseline gap between the root
     * height and the visible frame, before any keyboard shows.
     */
    private int initialHeightDiff = -1;
    private int initialCameraY = -1;

    private int screenHeight;
    private int screenWidth;
    private int screenDpWidth;

    /**
     * Where the current touch started; every move and up delta is measured from here.
     */
    private float downX;
    private float downY;
    private ArrayList<Swatch> swatches;
    private ArrayList<Mask> masks;

    PendingSecretPost pendingPost;
    View denView;

    /**
     * Chosen audience, mirrored into pendingPost by selectDen and selectFriends, so applyTheme can
     * restore it after recolouring the labels.
     */
    private DenType denType;
    private String denTag;
    /**
     * Request codes for the three activity results; the photo flow always ends with CROP_OP.
     */
    private static final int SELECT_PHOTO = 1;
    private static final int TAKE_PHOTO = 2;
    private static final int CROP_OP = 3;
    Uri tempUri;

    /**
     * Minimum gap in ms between photo redraws, since each drag move would otherwise filter the
     * full bitmap again.
     */
    private int minSwipeIntervalMs = 200;
    private long lastSwipeTime = 0;
    private String prefillText = null;
    private boolean isDragging = false;
    /**
     * Sums of earlier photo drags, so a new drag continues from where the last one left the blur
     * or brightness instead of starting from zero.
     */
    private float accumulatedX = 0f;
    private float accumulatedY = 0f;

    /**
     * Audience choice shown by the two labels in the user bar.
     */
    enum DenType {
        Friends, Den
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        pendingPost = new PendingSecretPost();

        String colorName = null;
        String textureName = null;
        // Optional extras let the caller preset a colour, a texture and text; any of them may be
        // absent, and the names are matched case-insensitively later in applyColorAndTexture.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            colorName = extras.getString("compose-color-name", null);
            prefillText = extras.getString("compose-text-prefill", null);
            textureName = extras.getString("compose-texture-name", null);
        }

        StringResources.getInstance(this).getString(R.string.swipe_tips);

        // Must run before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        backgroundBitmap = null;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Width in dp, used to scale the compose text size to the screen; for example, 1080 px at
        // density 3.0 gives 360.
        screenDpWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);

        setContentView(R.layout.activity_post);

        setupTopicLink();

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.root);

        final View rootView = findViewById(R.id.post_container);

        // getTopOffset returns 0, so the layout sits at the top and the keyboard math below
        // subtracts nothing.
        layout.setY(getTopOffset());

        // The root and the field are both sized to the screen width, which makes the compose area
        // a square.
        layout.getLayoutParams().height = displayMetrics.widthPixels;

        messageField = (EditText) findViewById(R.id.text);
        messageField.getLayoutParams().height = displayMetrics.widthPixels;
        // Starts white to match the default Vanilla swatch at index 0.
        messageField.setBackgroundColor(Color.WHITE);
        messageField.setTypeface(Typefaces.getTypeface(this,
                "fonts/WhitneyCondensed-Medium.otf"));

        int textSize = getResources().getInteger(R.integer.type_compose);

        messageField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SizeUtils.scaleValue(textSize, screenDpWidth));

        if (!Strings.isNullOrEmpty(prefillText)) {
            messageField.setText(prefillText);
        }

        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        backButton = (ImageView) findViewById(R.id.backButton);
        shuffleButton = (ImageView) findViewById(R.id.shuffleButton);
        sendButton = (AdvancedTextView) findViewById(R.id.sendButton);
        toastText = (TextView) findViewById(R.id.toastText);

        // Hidden until there is text; the watcher in setupControls and the prefill branch below
        // reveal it.
        sendButton.setVisibility(View.GONE);
        sendButton.setAlpha(0);

        denLabel = (TextView) findViewById(R.id.denLabel);
        denLabel.setOnClickListener(this);

        friendsLabel = (TextView) findViewById(R.id.friendsLabel);
        friendsLabel.setOnClickListener(this);
        // Friends is the default audience. applyTheme below recolours both labels from it, so both
        // must be found before that call.
        denType = DenType.Friends;

        applyTheme(Theme.DARK);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String denName = preferences.getString("pref_den_name", null);
        denTag = preferences.getString("pref_den_tag", null);

        denView = findViewById(R.id.user_bar);

        // The den bar, and the watcher that switches to the den when its tag is typed, are set up
        // only when both preference values are present, so onTextChanged never sees a missing tag.
        if (TextUtils.isEmpty(denName) || TextUtils.isEmpty(denTag)) {
            denView.setVisibility(View.GONE);
        } else {
            denView.setVisibility(View.VISIBLE);
            messageField.addTextChangedListener(this);
            denLabel.setText(denName);
            selectFriends();
        }

        // Detects the soft keyboard from layout changes, since the platform gives no direct
        // callback for it, and slides the controls to sit above the keyboard.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();
                        int height = r.bottom - r.top;

                        Log.debug(
                                TAG,
                                String.format("Decl height: %d Visible: %d",
                                        screenHeight, height)
                        );

                        // a change from the first measured difference means
                        // the soft keyboard is shown
                        int heightDiff = screenHeight - height;

                        // The first pass records the baseline gap and the camera button's starting
                        // translation; later passes compare against that baseline.
                        if (initialHeightDiff < 0) {
                            initialHeightDiff = heightDiff;
                            initialCameraY = (int) cameraButton
                                    .getTranslationY();
                        }

                        Log.debug(
                                TAG,
                                String.format(
                                        "Attempting to detect soft keyboard, heightDiff: %d mInitialHeightDiff: %d initialCameraTY: %d",
                                        heightDiff, initialHeightDiff,
                                        initialCameraY)
                        );

                        // Any gap other than the baseline is read as the keyboard being open.
                        // Example: a visible frame 1200 px tall, a layout of 1080 and a top offset
                        // of 0 give an offset of 120; with a bottom margin of 20 the controls move
                        // to translationY 140.
                        if (heightDiff != initialHeightDiff) {

                            Rect w = new Rect();
                            layout.getWindowVisibleDisplayFrame(w);

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraButton
                                    .getLayoutParams();

                            int offset = (w.bottom - w.top)
                                    - layout.getHeight() - getTopOffset();

                            // Make all items "stick" to the top of the keyboard
                            float newY = params.bottomMargin + offset;

                            cameraButton.animate().translationY(newY)
                                    .setDuration(300).start();
                            shuffleButton.animate()
                                    .translationY(newY)
                                    .setDuration(300)
                                    .start();
                            denView.animate().translationY(newY)
                                    .setDuration(300).start();
                        } else {
                            // The gap is back at the baseline, so the keyboard is gone and the
                            // controls return to their laid-out position.
                            cameraButton.animate().translationY(0)
                                    .setDuration(300).start();
                            shuffleButton.animate().translationY(0)
                                    .setDuration(300).start();
                            denView.animate().translationY(0)
                                    .setDuration(300).start();
                        }

                    }
                });

        // setupControls builds swatches and masks, so it has to run before applyColorAndTexture,
        // which searches those lists.
        setupControls();

        applyColorAndTexture(colorName, textureName);

        // A prefilled message can be sent at once, so the send button shows fully without waiting
        // for an edit.
        if (!Strings.isNullOrEmpty(prefillText)) {
            messageField.requestFocus();
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setAlpha(1);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shown on the first launch only; see showColorTip.
        showColorTip();

        // Restores the temp photo file so that a camera or crop result arriving after the activity
        // was recreated still finds the image.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("saved_state_file")) {
                tempImageFile = (File) savedInstanceState
                        .getSerializable("saved_state_file");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each tip shows at most once, because its flag is stored right after the first display. The
     * three tips differ only in text and start delay (700, 3000 and 400 ms), and all fade over 4
     * s.
     */
    private void showColorTip() {
        if (!prefs.getBoolean("pref_tip_color", false)) {
            int duration = 4000;
            showFadingText(StringResources.getInstance(this).getString(R.string.color_tip), duration, 700);
            prefs.edit().putBoolean("pref_tip_color", true).apply();
        }
    }

    /**
     * Shown on the first colour swipe; handleSwipe checks the same flag to decide between this tip
     * and the swatch name.
     */
    private void showTextureTip() {
        if (!prefs.getBoolean("pref_tip_texture", false)) {
            int duration = 4000;
            showFadingText(StringResources.getInstance(this).getString(R.string.texture_tip), duration, 3000);
            prefs.edit().putBoolean("pref_tip_texture", true).apply();
        }
    }

    /**
     * Shown once, when the first cropped photo is applied.
     */
    private void showBlurTip() {
        if (!prefs.getBoolean("pref_tip_blur", false)) {
            int duration = 4000;
            showFadingText(StringResources.getInstance(this).getString(R.string.blur_tip), duration, 400);
            prefs.edit().putBoolean("pref_tip_blur", true).apply();
        }
    }

    /**
     * Applies colour and texture names passed in by the caller. Example: "cobalt" matches Cobalt,
     * sets swatchIndex to 1 and draws flat colour. With "denim" as well, maskIndex becomes 2 and
     * the background is redrawn with the Denim overlay, since !hasColor is false there. Names that
     * match nothing leave the indices at 0.
     */
    private void applyColorAndTexture(String colorName, String textureName) {
        boolean hasColor = !Strings.isNullOrEmpty(colorName);
        boolean hasTexture = !Strings.isNullOrEmpty(textureName);
        Swatch selectedSwatch = null;
        Mask selectedMask = null;

        if (hasColor) {
            for (int i = 0; i < swatches.size(); i++) {
                Swatch swatch = swatches.get(i);
                if (colorName.equalsIgnoreCase(swatch.name)) {
                    selectedSwatch = swatch;
                    swatchIndex = i;
                    break;
                }
            }

            if (selectedSwatch != null) {
                buildBackground(selectedSwatch.color, 0, true);
            }
        }

        // The theme follows whether names were given, not whether they matched, so an unknown name
        // still gives the LIGHT theme.
        if (!hasColor && !hasTexture) {
            applyTheme(Theme.DARK);
        } else {
            applyTheme(Theme.LIGHT);
        }

        if (hasTexture) {
            for (int i = 0; i < masks.size(); i++) {
                Mask mask = masks.get(i);
                if (textureName.equalsIgnoreCase(mask.name)) {
                    selectedMask = mask;
                    maskIndex = i;
                    break;
                }
            }

            if (hasColor && selectedSwatch != null && selectedMask != null) {
                buildBackground(selectedSwatch.color, selectedMask.res, !hasColor);
            } else if (selectedMask != null) {
                messageField.setBackground(getResources().getDrawable(selectedMask.res));
            }
        }
    }

    /**
     * Vertical offset applied to the compose layout and subtracted in the keyboard math; it is 0,
     * so neither is shifted.
     */
    final int getTopOffset() {
        int off = 0;
        return off;
    }

    /**
     * Wires the touch, text, focus and button listeners, then fills the swatch and mask lists in a
     * fixed order, since handleSwipe, shuffle and analytics refer to entries by index.
     */
    private void setupControls() {
        View.OnTouchListener ot = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                // Down and up events go to onTouchEvent, and its false result marks a tap, handled
                // below.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    ret = onTouchEvent(event);
                } else {
                    // During a drag the field is made unfocusable when it is not already focused,
                    // so a swipe across it does not place the cursor or raise the keyboard; a
                    // focused field keeps its focus.
                    if (!messageField.isFocused()) {
                        messageField.setFocusableInTouchMode(false);
                        messageField.setFocusable(false);
                    } else {
                        messageField.requestFocus();
                    }

                    onTouchEvent(event);
                    ret = true;
                }

                // A tap on the field re-enables focus, replays the event as ACTION_DOWN so the
                // EditText places its cursor, and shows the keyboard.
                if (!ret) {
                    if (v.getId() == messageField.getId()) {
                        MotionEvent down = MotionEvent.obtain(event);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        messageField.onTouchEvent(down);
                        messageField.setFocusableInTouchMode(true);
                        messageField.setFocusable(true);
                        messageField.requestFocus();
                        KeyboardUtils.showKeyboard(messageField);
                    }
                }

                return ret;
            }
        };

        messageField.setOnTouchListener(ot);

        messageField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The check stops this watcher from touching the send button if it is null.
                if (sendButton == null) return;

                // Visibility changes at once while the alpha animates, so hiding is instant and
                // showing fades in.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    sendButton.animate().alpha(1);
                } else {
                    sendButton.setVisibility(View.GONE);
                    sendButton.animate().alpha(0);
                }
            }
        });

        // Clears the hint on any focus change, gained or lost, so it does not come back after the
        // first focus.
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                messageField.setHint("");
            }
        });

        cameraButton.setColorFilter(Color.parseColor("#DDDDDD"));
        backButton.setColorFilter(Color.parseColor("#999999"));
        shuffleButton.setColorFilter(Color.parseColor("#DDDDDD"));

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageOptions();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPost();
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shuffleBackground();
            }
        });

        // Index 0 must stay Vanilla white, because handleSwipe, needsImageSave and the theme
        // choice treat index 0 as the plain state.
        swatches = new ArrayList<Swatch>();
        swatches.add(new Swatch("Vanilla", "#FFFFFF")); // 0
        swatches.add(new Swatch("Cobalt", "#4A5083")); // 1
        swatches.add(new Swatch("Skyfall", "#4790CD")); // 2
        swatches.add(new Swatch("Aquamarine", "#5093A1")); // 3
        swatches.add(new Swatch("Olive", "#959F45")); // 4
        swatches.add(new Swatch("Cash", "#536C2E")); // 5
        swatches.add(new Swatch("Emerald Sea", "#009586")); // 6
        swatches.add(new Swatch("Hopscotch", "#AE80C4")); // 7
        swatches.add(new Swatch("Lavender", "#7950A1")); // 8
        swatches.add(new Swatch("Burst", "#DF780A")); // 9
        swatches.add(new Swatch("Cupid", "#AF3031")); // 10
        swatches.add(new Swatch("Peony", "#E66177")); // 11
        swatches.add(new Swatch("Midnight", "#34302B")); // 12

        // Plain has resource 0, which buildBackground reads as no texture.
        masks = new ArrayList<Mask>();
        masks.add(new Mask("Plain", 0));
        masks.add(new Mask("Glow", R.drawable.mask_cloud));
        masks.add(new Mask("Denim", R.drawable.mask_denim));
        masks.add(new Mask("Dream", R.drawable.mask_dream2));
        masks.add(new Mask("Grime", R.drawable.mask_grime));
        masks.add(new Mask("Tweed", R.drawable.mask_ink));
        masks.add(new Mask("Metal", R.drawable.mask_iron));
        masks.add(new Mask("Distressed", R.drawable.mask_paint2));
        masks.add(new Mask("Twilight", R.drawable.mask_space));
        masks.add(new Mask("Haze", R.drawable.mask_whitesmoke));
        masks.add(new Mask("Disco", R.drawable.mask_wood2));
        masks.add(new Mask("Timber", R.drawable.mask_wood));
        masks.add(new Mask("Carbon", R.drawable.mask_fiber));
        masks.add(new Mask("Concrete", R.drawable.mask_concrete));

        // Starts unfocused so the keyboard stays down until the user taps the field.
        if (messageField.isFocused()) {
            messageField.clearFocus();
        }

    }

    /**
     * Picks random indices and redraws through NOSWIPE, which changes neither index and flashes no
     * name. The upper bounds passed are the last valid indices, size minus one.
     */
    final void shuffleBackground() {
        swatchIndex = Util.randomInt(0, swatches.size() - 1);
        maskIndex = Util.randomInt(0, masks.size() - 1);
        handleSwipe(Direction.NOSWIPE, 0f, 0f);
    }

    private void setupTopicLink() {
        // This event is logged when the screen is set up, not when the link is tapped; a tap opens
        // the audience dialog.
        MixPanel.getInstance(this).trackWithStringProperty("Learn more", "Topic", "Who can see my thought");

        TextView learnMore = (TextView) findViewById(R.id.learn_more);
        learnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final FragmentManager fm = getFragmentManager();
                final CustomDialogFragment dialog =
                        CustomDialogFragment.newInstanceFromResources(PostActivity.this, R.string.audience_title, R.string.audience_description);
                dialog.show(fm, "dialog");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged each time the screen becomes visible, including when returning from the camera or
        // crop screens.
        MixPanel.getInstance(this).logEvent("Compose Loaded");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send_menu_item:
                sendPost();
                break;
        }
        // Returns true for any item, so no menu item reaches the default handling.
        return true;
    }

    /**
     * Reports the photo edits for a photo post, otherwise the swatch and mask indices. Math.round
     * turns the floats into whole numbers: blur 12.4 becomes 12 and brightness 0.8 becomes 1.
     */
    private void trackSendPressed() {
        HashMap<String, Object> properties = new HashMap<String, Object>();

        if (pendingPost.getImageSelected()) {
            properties.put("Blur", Math.round(blurAmount));
            properties.put("Brightness", Math.round(brightnessAmount));
        } else {
            properties.put("Color", swatchIndex);
            properties.put("Texture", maskIndex);
        }

        MixPanel.getInstance(this).trackWithProperties("Compose Pressed Send", properties);
    }

    /**
     * Collect post settings & message and return to calling activity
     */
    final void sendPost() {
        trackSendPressed();

        pendingPost.setMessage(messageField.getText().toString());

        // A background image is written as a JPEG at quality 100 when a photo or a non-white
        // swatch is in use. The bitmap is read back from the field, which relies on the background
        // being a BitmapDrawable. On an IOException the post goes on without an image URI.
        if (needsImageSave()) {
            try {
                File backgroundImage = Util.createImageFile(this);

                FileOutputStream out = new FileOutputStream(backgroundImage);

                BitmapDrawable d = (BitmapDrawable) messageField.getBackground();
                Bitmap bitmap = d.getBitmap();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                pendingPost.setPendingUri(Uri.parse(backgroundImage.toURI().getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LocManager lm = LocManager.getInstance(this);

        // The location comes from LocManager with false as its argument; the latitude, the
        // longitude and the whole object all go into the post.
        ClientLocation lastLocation = lm.getClientLocation(false);

        pendingPost.setLat(lastLocation.Latitude);
        pendingPost.setLng(lastLocation.Longitude);
        pendingPost.setmLocation(lastLocation);

        Intent returnIntent = new Intent();
        // The caller reads the post back from extra_pending; RESULT_OK plus finish hands it over.
        returnIntent.putExtra("extra_pending", (Parcelable) pendingPost);

        setResult(RESULT_OK, returnIntent);

        overridePendingTransition(R.anim.top_to_center, R.anim.center_to_bottom);
        finish();
    }

    /**
     * Returns false only for a tap (movement under 10 px on release) or for a release in photo
     * mode with no move before it; the touch listener treats false as a tap. Down records the
     * start point, and every other path returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float upX = event.getX();
                float upY = event.getY();

                float deltaX = (upX - downX);
                float deltaY = (upY - downY);

                isDragging = true;

                // Without a photo, moves only mark the drag; swatch and mask changes happen once,
                // on release.
                if (!pendingPost.getImageSelected()) {
                    return true;
                }

                // A drag must pass 4 px on either axis before its axis is locked, and the larger
                // delta picks the axis; for example, dx 30 and dy -12 lock RIGHT.
                int min = 4;

                /* Lock into one direction on first touch */
                if (swipeDirection == null &&
                        (deltaX > min || deltaY > min ||
                                 deltaX < -min || deltaY < -min)) {

                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (deltaX > 0) {
                            swipeDirection = Direction.RIGHT;
                        } else {
                            swipeDirection = Direction.LEFT;
                        }
                    } else {
                        if (deltaY > 0) {
                            swipeDirection = Direction.DOWN;
                        } else {
                            swipeDirection = Direction.UP;
                        }
                    }
                }

                if (swipeDirection == Direction.LEFT ||
                    swipeDirection == Direction.RIGHT) {
                    // The horizontal offset, clamped to 0..screenWidth, sets the blur. Example:
                    // with screenWidth 1080 and an offset of 540, the text shows 50 and the blur
                    // radius maps to 12.
                    swipeOffsetX = (deltaX + accumulatedX);
                    swipeOffsetX = Math.max((float) 0, Math.min(screenWidth, swipeOffsetX));

                    showText(StringResources.getInstance(this).formatString(R.string.blur, String.valueOf(Math.round((swipeOffsetX / screenWidth)
                                                                                                        * 100f))));
                    handleSwipe(swipeDirection, swipeOffsetX, swipeOffsetY);
                } else if (swipeDirection == Direction.UP ||
                        swipeDirection == Direction.DOWN) {
                    // Negated so that an upward drag, which has a negative deltaY, raises the
                    // offset. It is clamped to 0..screenWidth like X, since the image is a square
                    // of screen width. An offset of 270 on a 1080 px screen shows 25 and maps to
                    // brightness 0.75.
                    swipeOffsetY = -(accumulatedY + deltaY);

                    swipeOffsetY = Math.max((float) 0, Math.min(screenWidth, swipeOffsetY));

                    showText(StringResources.getInstance(this).formatString(R.string.brightness, String.valueOf(Math.round((swipeOffsetY / screenWidth)
                                                                                                              * 100f))));

                    handleSwipe(swipeDirection, swipeOffsetX, swipeOffsetY);
                }

                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                deltaX = (upX - downX);
                deltaY = (upY - downY);

                // Less than 10 px on both axes counts as a tap: the lock and drag state reset, and
                // false lets the listener focus the field.
                if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                    swipeDirection = null;
                    isDragging = false;
                    return false;
                }

                Direction direction = null;

                // On release the dominant axis of the whole gesture decides the direction; for
                // example, dx -200 and dy 50 give LEFT, which advances the swatch.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > 0) {
                        direction = Direction.RIGHT;
                    } else {
                        direction = Direction.LEFT;
                    }
                } else {
                    if (deltaY > 0) {
                        direction = Direction.DOWN;
                    } else {
                        direction = Direction.UP;
                    }
                }

                if (!pendingPost.getImageSelected()) {
                    // Without a photo, each swipe is one discrete step.
                    handleSwipe(direction, deltaX, deltaY);
                } else {
                    /* Add the last displacement to the accumulator */
                    if (isDragging) {
                        // In photo mode the live offsets are already shown, so the release only
                        // folds this drag into the accumulators and unlocks the axis.
                        accumulatedX += (upX - downX);
                        accumulatedY += (upY - downY);
                        swipeDirection = null;
                        isDragging = false;
                    } else {
                        return false;
                    }
                }

                break;
        }

        return true;
    }

    private void showText(String message) {
        // Short flash for live values and names: a half-second fade after 400 ms.
        showFadingText(message, 500, 400);
    }

    private void showFadingText(String message, int duration, long delay) {
        // Snaps alpha back to 1 to restart the fade, so a call during a running fade replaces both
        // the text and the animation.
        toastText.setText(message);
        toastText.setAlpha(1);
        toastText.animate().setStartDelay(delay).setDuration(duration)
                .alpha(0);
    }

    /**
     * Redraws the background for a swipe. With a photo, the offsets map linearly to a blur of
     * 0..24 and a brightness of 1..0, and NOSWIPE resets to no blur and brightness 0.8. Without a
     * photo, the direction steps swatchIndex or maskIndex with wrap-around before the background
     * is rebuilt.
     */
    private void handleSwipe(Direction direction, Float deltaX, Float deltaY) {

        if (pendingPost.getImageSelected()) {
            float blur;
            float brightness;
            if (direction == Direction.NOSWIPE) {
                blur = 0f;
                brightness = 0.8f;
            } else {
                blur = (float) SpringUtil.mapValueFromRangeToRange(deltaX, 0, screenWidth, 0, 24);
                brightness = (float) SpringUtil.mapValueFromRangeToRange(deltaY, 0, screenWidth, 1, 0);
            }

            long now = System.currentTimeMillis();
            // Redraws closer together than minSwipeIntervalMs are dropped, but the drag offsets
            // still advance, so the next redraw shows the latest value. The check comes after the
            // mapping and before any filtering.
            if (now - lastSwipeTime < minSwipeIntervalMs) {
                return;
            }

            // Brightness is applied before blur, and both work from the untouched original.
            Bitmap brightenedBitmap = applyBrightness(backgroundBitmap, brightness);
            Bitmap bitmap = applyBlur(brightenedBitmap, blur);

            // A null result leaves the previous background and the stored amounts in place and
            // does not reset the throttle clock.
            if (bitmap == null) return;

            lastSwipeTime = now;
            blurAmount = blur;
            brightnessAmount = brightness;
            messageField.setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            BackgroundChange change = null;

            switch (direction) {
                case LEFT:
                    // LEFT steps forward and RIGHT steps back, with wrap-around: from Midnight
                    // (12), LEFT gives Vanilla (0), and from 0, RIGHT gives 12.
                    swatchIndex = swatchIndex >= swatches.size() - 1 ? 0 : swatchIndex + 1;
                    change = BackgroundChange.COLOR;
                    break;

                case RIGHT:
                    swatchIndex = swatchIndex <= 0 ? swatches.size() - 1 : swatchIndex - 1;
                    change = BackgroundChange.COLOR;
                    break;

                case UP:
                    // On Vanilla the mask index stays put, because white is drawn without texture;
                    // the redraw still happens.
                    if (swatchIndex != 0) {
                        maskIndex = maskIndex >= masks.size() - 1 ? 0 : maskIndex + 1;
                    }
                    change = BackgroundChange.BACKGROUND;
                    break;

                case DOWN:
                    if (swatchIndex != 0) {
                        maskIndex = maskIndex <= 0 ? masks.size() - 1 : maskIndex - 1;
                    }
                    change = BackgroundChange.BACKGROUND;
                    break;

                case NOSWIPE:
                    change = BackgroundChange.SHUFFLE;
            }

            // Any coloured swatch needs white text; Vanilla takes the dark theme.
            if (swatchIndex > 0) {
                applyTheme(Theme.LIGHT);
            } else {
                applyTheme(Theme.DARK);
            }

            // White is drawn as flat colour and ignores the mask.
            boolean colorOnly = swatches.get(swatchIndex).color.contentEquals("#FFFFFF");
            buildBackground(swatches.get(swatchIndex).color, masks.get(maskIndex).res, colorOnly);

            // After a colour step, the texture tip shows once and later steps flash the swatch
            // name. Mask steps flash the mask name only when the swatch is not Vanilla, and
            // shuffle shows nothing.
            switch (change) {
                case COLOR:
                    if (!prefs.getBoolean("pref_tip_texture", false)) {
                        showTextureTip();
                    } else {
                        showText(swatches.get(swatchIndex).name);
                    }
                    break;
                case BACKGROUND:
                    if (swatchIndex > 0) {
                        showText(masks.get(maskIndex).name);
                    }
                    break;
            }
        }
    }

    /**
     * Paints a Constants.IMAGE_WIDTH by IMAGE_HEIGHT bitmap with the colour. For a texture, it
     * then draws a scaled copy of the mask over it with OVERLAY blending, so the texture shades
     * the colour. With optimizeForColor or texture 0, the drawn layer is a blank bitmap and the
     * result is flat colour. The result replaces the field background as a BitmapDrawable, which
     * sendPost depends on.
     */
    private void buildBackground(String colorName, int texture, boolean optimizeForColor) {
        Bitmap b = Bitmap.createBitmap(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Bitmap dst;
        Paint paint = new Paint();
        Canvas canvas = new Canvas(b);

        if (optimizeForColor) {
            dst = Bitmap.createBitmap(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            paint.setColor(Color.parseColor(colorName));
            canvas.drawColor(Color.parseColor(colorName));
        } else {
            canvas.drawColor(Color.parseColor(colorName));

            if (texture == 0) {
                dst = Bitmap.createBitmap(Constants.IMAGE_WIDTH, Constants.IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
            } else {
                BitmapDrawable source = (BitmapDrawable) getResources().getDrawable(texture);
                // Copied as a mutable ARGB_8888 bitmap, so the drawing does not use the drawable's
                // own bitmap.
                dst = source.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                paint.setFilterBitmap(true);
            }
        }

        drawScaledBitmap(canvas, dst, paint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);

        messageField.setBackground(drawable);
    }

    /**
     * Scales src to exactly the output size on each axis. For instance, a 500x500 mask drawn onto
     * a 640x640 output would be scaled by 1.28 both ways; the aspect ratio is not kept when the
     * shapes differ.
     */
    private void drawScaledBitmap(Canvas canvas, Bitmap src, Paint paint) {
        drawMatrix.reset();
        drawMatrix.preScale((float) Constants.IMAGE_WIDTH / (float) src.getWidth(), (float) Constants.IMAGE_HEIGHT / (float) src.getHeight());
        canvas.drawBitmap(src, drawMatrix, paint);
    }

    /**
     * A background image is saved for a photo or for any non-white swatch; Vanilla without a photo
     * sends text only.
     */
    private boolean needsImageSave() {
        return swatchIndex == 0 ? pendingPost.getImageSelected() : true;
    }

    /**
     * Sets the text, icon, button and tip-background colours; LIGHT and PHOTO use the same values.
     * It ends by reapplying the current audience so the labels take the new active and inactive
     * colours.
     */
    private void applyTheme(Theme theme) {
        switch (theme) {
            case LIGHT:
                messageField.setTextColor(Color.WHITE);
                messageField.setHintTextColor(Color.WHITE);
                cameraButton.setColorFilter(Color.WHITE);
                backButton.setColorFilter(Color.WHITE);
                sendButton.setTextColor(Color.WHITE);
                toastText.setBackground(getResources().getDrawable(R.drawable.light_button));
                activeTextColor = getResources().getColor(R.color.tab_active_light);
                inactiveTextColor = getResources().getColor(R.color.tab_inactive_light);
                break;
            case DARK:
                int light = Color.parseColor("#DDDDDD");
                int mid = Color.parseColor("#999999");
                int dark = Color.parseColor("#444444");

                messageField.setTextColor(dark);
                messageField.setHintTextColor(light);
                cameraButton.setColorFilter(light);
                backButton.setColorFilter(mid);
                sendButton.setTextColor(mid);
                toastText.setBackground(getResources().getDrawable(R.drawable.circle_grey));
                activeTextColor = getResources().getColor(R.color.tab_active);
                inactiveTextColor = getResources().getColor(R.color.tab_inactive);
                break;
            case PHOTO:
                messageField.setTextColor(Color.WHITE);
                messageField.setHintTextColor(Color.WHITE);
                cameraButton.setColorFilter(Color.WHITE);
                backButton.setColorFilter(Color.WHITE);
                sendButton.setTextColor(Color.WHITE);
                toastText.setBackground(getResources().getDrawable(R.drawable.light_button));
                activeTextColor = getResources().getColor(R.color.tab_active_light);
                inactiveTextColor = getResources().getColor(R.color.tab_inactive_light);
                break;
        }

        if (denType == DenType.Friends) {
            selectFriends();
        } else {
            selectDen();
        }
    }

    /**
     * Clamps the level to 0.4..1 before filtering, so the brightness mapped from a full upward
     * drag (0) still renders at 0.4.
     */
    public Bitmap applyBrightness(Bitmap bitmap, float level) {
        float value = level;
        float minLevel = 0.4f;
        float maxLevel = 1f;

        if (level < minLevel) value = minLevel;
        if (value > maxLevel) value = maxLevel;

        return ImageEffects.getInstance(this).adjustBrightness(bitmap, value);
    }

    /**
     * Clamps the radius to a range from just above 0 up to 25; the 0 from NOSWIPE becomes 0.001,
     * which gives an effectively unblurred image.
     */
    Bitmap applyBlur(Bitmap bitmap, Float radius) {
        if (radius <= 0) radius = 0.001f;
        if (radius > 25) radius = 25f;

        return ImageEffects.getInstance(this).blurBitmap(bitmap, radius);
    }

    /**
     * Drives the photo chain: library and camera results both lead to startCrop on tempImageFile,
     * and the crop result switches the screen into photo mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Focus is cleared so returning from another screen does not raise the keyboard.
        if (messageField.isFocused()) {
            messageField.clearFocus();
        }

        // A cancelled camera is logged; other cancellations are ignored.
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_CANCELED) {
            MixPanel.getInstance(this).logEvent("Close Camera");
        }

        if (resultCode == RESULT_OK) {
            Uri selectedImage;
            switch (requestCode) {
                case SELECT_PHOTO:
                    try {
                        // The chosen image is copied into tempImageFile so the crop works on a
                        // local file; any failure here is logged and no crop starts.
                        selectedImage = imageReturnedIntent.getData();
                        InputStream is = getContentResolver().openInputStream(selectedImage);
                        try {
                            FileOutputStream os = new FileOutputStream(tempImageFile);
                            try {
                                Util.copyStream(is, os);
                            } finally {
                                os.close();
                            }
                        } finally {
                            is.close();
                        }

                        startCrop();

                    } catch (Exception e) {
                        Log.errorWithThrowable("Error", "Error while creating temp file", e);
                    }
                    break;
                case TAKE_PHOTO:

                    // The camera was told to write into tempImageFile through EXTRA_OUTPUT, so the
                    // crop can read that file directly.
                    startCrop();

                    break;
                case CROP_OP:
                    // The crop reports success through its image-path extra. The photo is then
                    // decoded from tempImageFile, the shuffle button is hidden, and a NOSWIPE
                    // redraw shows the photo with default blur and brightness before the PHOTO
                    // theme applies.
                    if (imageReturnedIntent.getStringExtra("image-path") != null) {
                        backgroundBitmap = BitmapFactory.decodeFile(tempImageFile.getPath());
                        pendingPost.setImageSelected(true);
                        showBlurTip();
                        MixPanel.getInstance(this).logEvent("Picked from Library");
                        shuffleButton.setVisibility(View.INVISIBLE);
                        handleSwipe(Direction.NOSWIPE, 0f, 0f);
                        applyTheme(Theme.PHOTO);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Offers the camera and the library, plus a remove option when a photo is in use, which makes
     * the list three items long.
     */
    public void showImageOptions() {
        final String takePhoto = StringResources.getInstance(this).getString(R.string.take_photo);
        final String choosePhoto = StringResources.getInstance(this).getString(R.string.choose_library);
        final String removePhoto = StringResources.getInstance(this).getString(R.string.remove_photo);
        final String chooseLibrary = StringResources.getInstance(this).getString(R.string.choose_existing_photo);
        final String pickExisting = StringResources.getInstance(this).getString(R.string.choose_existing_photo_option);

        CharSequence[] items = {takePhoto, choosePhoto};

        if (pendingPost.getImageSelected()) {
            items = Arrays.copyOf(items, items.length + 1);
            items[2] = removePhoto;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chooseLibrary).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every choice, remove included, replaces tempImageFile with a new file from
                // Util.createImageFile and deletes the old file first. If creation throws a
                // RuntimeException, the exception is only printed and the old file and reference
                // stay as they were.
                try {
                    String imageFileName = Util.createImageFile(PostActivity.this).toString();
                    if (tempImageFile != null && tempImageFile.exists()) {
                        tempImageFile.delete();
                    }
                    tempImageFile = new File(imageFileName);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                if (which == 0) {
                    MixPanel.getInstance(PostActivity.this).logEvent("Open Camera");

                    // The camera writes into the temp file, whose URI is also kept in tempUri.
                    Intent f = new Intent();
                    tempUri = Uri.fromFile(tempImageFile);
                    f.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);

                    try {
                        f.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        f.putExtra("return-data", true);
                        startActivityForResult(Intent.createChooser(f, takePhoto), TAKE_PHOTO);
                    } catch (ActivityNotFoundException e) {
                        Log.error("Error", e.getLocalizedMessage());
                    }
                }
                if (which == 1) {
                    MixPanel.getInstance(PostActivity.this).logEvent("Open Library");
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(i, pickExisting), SELECT_PHOTO);
                }
                // Removing the photo returns to the white plain state. maskIndex is kept, so a
                // later colour swipe brings back the last texture.
                if (which == 2) {
                    pendingPost.setImageSelected(false);
                    swatchIndex = 0;
                    applyTheme(Theme.DARK);
                    messageField.setBackgroundColor(Color.WHITE);
                    backgroundBitmap = null;
                    shuffleButton.setVisibility(View.VISIBLE);
                }

            }
        });
        AlertDialog dialog = builder.create();
        // Applies the custom window animation before showing, since the attributes are read when
        // the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Opens CropImage on tempImageFile with a 1:1 aspect and an output of Constants.IMAGE_WIDTH by
     * IMAGE_HEIGHT. The EXTRA_OUTPUT URI is built from getImageName, while onActivityResult reads
     * the result back from tempImageFile.
     */
    private void startCrop() {
        Uri imageUri = FileUtils.getFileUri(getImageName());
        Intent intent = new Intent(PostActivity.this, CropImage.class);
        intent.putExtra("image-path", tempImageFile.getPath());
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", Constants.IMAGE_WIDTH);
        intent.putExtra("outputY", Constants.IMAGE_HEIGHT);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);
        intent.putExtra("data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CROP_OP);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the file survives recreation while the camera or crop screen is
        // open; onCreate reads it back under the same key.
        outState.putSerializable("saved_state_file", tempImageFile);
        super.onSaveInstanceState(outState);
    }

    private String getImageName() {
        // The name is the post's client id followed directly by jpg.
        return pendingPost.getClientId() + "jpg";
    }

    @Override
    public void onBackPressed() {

        // Uses the same slide-down transition as sendPost, so leaving with or without posting
        // looks the same.
        overridePendingTransition(R.anim.top_to_center, R.anim.center_to_bottom);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // send_menu_item sends the post and then repeats the closing transition and finish; the
        // den and friends labels switch the audience.
        switch (v.getId()) {
            case R.id.send_menu_item:
                sendPost();
                overridePendingTransition(R.anim.top_to_center, R.anim.center_to_bottom);
                finish();
                break;
            case R.id.denLabel:
                selectDen();
                break;
            case R.id.friendsLabel:
                selectFriends();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Switches to the den as soon as the text contains the den tag. This listener never
        // switches back, and it is registered only when the tag exists.
        if (s.toString().contains(denTag)) {
            selectDen();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void selectDen() {
        // Marks the post for the den and highlights the den label with the current theme's
        // colours.
        denType = DenType.Den;

        denLabel.setTextColor(activeTextColor);
        friendsLabel.setTextColor(inactiveTextColor);

        pendingPost.setDen(true);
    }

    private void selectFriends() {
        // Default audience: marks the post as not for the den and highlights the friends label.
        denType = DenType.Friends;

        denLabel.setTextColor(inactiveTextColor);
        friendsLabel.setTextColor(activeTextColor);

        pendingPost.setDen(false);
    }
}
