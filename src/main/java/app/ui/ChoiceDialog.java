/*
 * Holds the texts, optional image and callback of a choice dialog. The factories pack the texts
 * into the arguments Bundle, onCreate reads them back into fields, and onCreateView fills the
 * layout and attaches YesClickListener, NoClickListener and NeutralClickListener. Those listeners
 * set clickedButton before dismissing, so onDismiss calls onReset only when the dialog closes
 * without a button press. show clears the flag each time the dialog is displayed.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ly.secret.android.R;

/**
 * Dialog with up to three buttons. A button whose label is null or empty is hidden, and the choice
 * is reported to the DialogCallback given to setCallback.
 */
public class ChoiceDialog extends DialogFragment {

    /**
     * Images the dialog can show; each constant carries the drawable resource that onCreateView
     * sets on the image view.
     */
    enum PopupImage {
        POLL(R.drawable.ic_poll_empty);

        private int drawableRes;

        PopupImage(int drawableRes) {
            this.drawableRes = drawableRes;
        }

        public int getDrawableRes() {
            return drawableRes;
        }
    }

    private String title;
    private String content;
    private PopupImage imageType;

    private String noText;
    private String yesText;
    private String neutralText;
    /**
     * True once a button was pressed during the current showing; show resets it and onDismiss
     * reads it to decide whether onReset is still owed.
     */
    boolean clickedButton;

    /**
     * Receives the choice; it is held only in this field, not in the arguments Bundle, so it must
     * be set before onCreateView runs.
     */
    DialogCallback callback;

    private ImageView image;

    /**
     * A positive layout id replaces the default dialog_choice_custom layout; 0 keeps the default.
     */
    private int customLayout;

    /**
     * Passes a null image, so the image view keeps the visibility its layout gives it.
     */
    public static ChoiceDialog newInstance(String title, String content, String yesText, String noText, String neutralText) {
        return newInstance(title, content, yesText, noText, neutralText, null);
    }

    public static ChoiceDialog newInstanceFromResources(Context context, int title, int content, int yesText, int noText, int neutralText) {
        return newInstanceFromResources(context, title, content, yesText, noText, neutralText, null);
    }

    /**
     * Every value goes into the arguments Bundle, the enum through putSerializable, and onCreate
     * reads them back into fields.
     */
    public static ChoiceDialog newInstance(String title, String content, String yesText, String noText, String neutralText, PopupImage image) {
        ChoiceDialog dialog = new ChoiceDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_YES, yesText);
        args.putString(ARG_NO, noText);
        args.putString(ARG_NEUTRAL, neutralText);
        args.putSerializable(ARG_IMAGE, image);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Each resource id is resolved through LocalizedStrings first, so the Bundle holds final
     * strings rather than ids.
     */
    public static ChoiceDialog newInstanceFromResources(Context context, int title, int content, int yesText, int noText, int neutralText, PopupImage image) {
        ChoiceDialog dialog = new ChoiceDialog();
        Bundle args = new Bundle();
        LocalizedStrings strings = LocalizedStrings.getInstance(context);
        args.putString(ARG_TITLE, strings.getString(title));
        args.putString(ARG_CONTENT, strings.getString(content));
        args.putString(ARG_YES, strings.getString(yesText));
        args.putString(ARG_NO, strings.getString(noText));
        args.putString(ARG_NEUTRAL, strings.getString(neutralText));
        args.putSerializable(ARG_IMAGE, image);
        dialog.setArguments(args);
        return dialog;
    }

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_NO = "arg_no_text";
    private static final String ARG_YES = "arg_yes_text";
    private static final String ARG_NEUTRAL = "arg_neutral_text";
    private static final String ARG_IMAGE = "arg_image_enum";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field stays null, which hides all three buttons and leaves the
        // layout's own title and content.
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString(ARG_TITLE, null);
            content = arguments.getString(ARG_CONTENT, null);
            yesText = arguments.getString(ARG_YES, null);
            noText = arguments.getString(ARG_NO, null);
            neutralText = arguments.getString(ARG_NEUTRAL, null);
            imageType = (PopupImage) arguments.getSerializable(ARG_IMAGE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(customLayout > 0 ? customLayout : R.layout.dialog_choice_custom, container);
        Dialog d = getDialog();
        // The window animation is set on the dialog's own attribute object, and the title feature
        // is removed so the window draws no title bar of its own.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.windowAnimations = R.style.CustomDialogAnimation;
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView content = (TextView) v.findViewById(R.id.content);
        Button yesButton = (Button) v.findViewById(R.id.yes_button);
        Button noButton = (Button) v.findViewById(R.id.no_button);
        Button neutralButton = (Button) v.findViewById(R.id.neutral_button);

        image = (ImageView) v.findViewById(R.id.custom_popup_image);
        // The image is made visible only when a type was given; otherwise the layout's visibility
        // stands.
        if (imageType != null) {
            image.setImageResource(imageType.getDrawableRes());
            image.setVisibility(View.VISIBLE);
        }

        // An empty title or content leaves the text the layout defines.
        if (!TextUtils.isEmpty(this.content)) {
            content.setText(this.content);
        }

        if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        }

        if (TextUtils.isEmpty(yesText)) {
            yesButton.setVisibility(View.GONE);
        } else {
            yesButton.setText(yesText);
        }

        if (TextUtils.isEmpty(noText)) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(noText);
        }

        if (TextUtils.isEmpty(neutralText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralText);
        }

        // Without a callback the buttons get no listeners, so a click neither dismisses the dialog
        // nor reports anything.
        if (callback != null) {
            yesButton.setOnClickListener(new YesClickListener(this));
            noButton.setOnClickListener(new NoClickListener(this));
            neutralButton.setOnClickListener(new NeutralClickListener(this));
        }


        return v;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Clearing the flag here lets one instance be shown again and still report onReset for a
        // later dismissal without a button.
        clickedButton = false;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (callback != null && !clickedButton) {
            callback.onReset();
        }
    }
}
