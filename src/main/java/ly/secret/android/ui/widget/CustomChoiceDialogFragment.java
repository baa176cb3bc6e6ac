/*
 * Dialog with a title, a message and up to three buttons whose clicks are reported to a
 * ChoiceDialogHelper. The factories store the texts as arguments and onCreate copies them into
 * fields. onCreateView hides any button with empty text and wires the clicks. choiceMade is reset
 * in show and set by each click, so onDismiss calls onCancelled only when the dialog closed
 * without a button press. setHelper and setLayoutRes take effect only if called before the view is
 * created, because onCreateView reads both.
 */
package ly.secret.android.ui.widget;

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
import android.widget.Button;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.utils.S;

public class CustomChoiceDialogFragment extends DialogFragment {
    private String title;
    private String content;

    private String yesText;
    private String noText;
    private String neutralText;

    private int layoutRes;

    /**
     * When null, the buttons get no click listener and onDismiss reports nothing.
     */
    ChoiceDialogHelper helper;

    /**
     * Tells onDismiss whether the close came from a button tap.
     */
    boolean choiceMade;

    public static CustomChoiceDialogFragment newInstance(
        String title,
        String content,
        String yesText,
        String noText,
        String neutralText
    ) {
        CustomChoiceDialogFragment fragment = new CustomChoiceDialogFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_content", content);
        args.putString("arg_yes_text", yesText);
        args.putString("arg_no_text", noText);
        args.putString("arg_neutral_text", neutralText);

        // Texts travel in the arguments bundle for onCreate to read back; helper and layoutRes are
        // plain fields set separately.
        fragment.setArguments(args);

        return fragment;
    }

    public static CustomChoiceDialogFragment newInstanceFromResources(
                                                    Context context,
                                                    int title,
                                                    int content,
                                                    int yesText,
                                                    int noText,
                                                    int neutralText
    ) {
        CustomChoiceDialogFragment fragment = new CustomChoiceDialogFragment();
        Bundle args = new Bundle();

        // Each resource id is turned into a string here, when the fragment is built, not when it
        // is shown.
        S stringResources = S.getInstance(context);

        args.putString("arg_title", stringResources.getString(title));
        args.putString("arg_content", stringResources.getString(content));
        args.putString("arg_yes_text", stringResources.getString(yesText));
        args.putString("arg_no_text", stringResources.getString(noText));
        args.putString("arg_neutral_text", stringResources.getString(neutralText));

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give null, which onCreateView handles the same way as empty text.
            title = args.getString("arg_title", null);
            content = args.getString("arg_content", null);

            yesText = args.getString("arg_yes_text", null);
            noText = args.getString("arg_no_text", null);
            neutralText = args.getString("arg_neutral_text", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(
                        this.layoutRes > 0 ? this.layoutRes : 2130903111,
                        container
                );

        Dialog dialog = getDialog();
        dialog.getWindow().getAttributes().windowAnimations = 2131623943;
        // requestWindowFeature has to run before content is added to the window, which happens
        // after onCreateView returns.
        dialog.requestWindowFeature(STYLE_NO_TITLE);

        TextView titleTextView = (TextView)view.findViewById(R.id.custom_choice_dialog_title);
        TextView contentTextView = (TextView)view.findViewById(R.id.custom_choice_dialog_text);

        final Button yesButton = (Button)view.findViewById(R.id.custom_choice_dialog_yes);
        final Button noButton = (Button)view.findViewById(R.id.custom_choice_dialog_no);
        final Button neutralButton = (Button)view.findViewById(R.id.custom_choice_dialog_neutral);

        // Empty title or content keeps the layout's own text, while empty button text hides that
        // button.
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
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

        // Each click marks the choice, calls the helper and then dismisses; so after a yes tap
        // onDismiss sees choiceMade true and skips onCancelled, while the back key leads to
        // onCancelled.
        if (helper != null) {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choiceMade = true;
                    helper.onPositive();
                    dismiss();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choiceMade = true;
                    helper.onNegative();
                    dismiss();
                }
            });

            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choiceMade = true;
                    helper.onNeutral();
                    dismiss();
                }
            });
        }
        return view;
    }

    public void setHelper(ChoiceDialogHelper helper) {
        this.helper = helper;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public void show(FragmentManager fragmentManager, String fragmentName) {
        // Reset on every show so a reused fragment does not carry an earlier choice into the next
        // dismissal.
        choiceMade = false;
        super.show(fragmentManager, fragmentName);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Any dismissal that did not come from a button tap, such as the back key, arrives here
        // with choiceMade false and calls onCancelled.
        if (helper != null && !choiceMade) {
            helper.onCancelled();
        }
    }
}
