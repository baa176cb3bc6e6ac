/*
 * Shows a dialog with a title, a text and one OK button. newInstance stores both texts in the
 * arguments Bundle, onCreate copies them into fields, and onCreateView puts them into the layout
 * and wires OkClickListener, which only dismisses.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ly.secret.android.R;

public class SimpleDialog extends DialogFragment {

    private String title;
    private String content;

    public static SimpleDialog newInstance(String title, String content) {
        SimpleDialog dialog = new SimpleDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A positive layout id replaces dialog_custom; it must be set before onCreateView runs, and it
     * is not kept in the arguments.
     */
    private int layoutRes;

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString(ARG_TITLE, null);
            content = arguments.getString(ARG_CONTENT, null);
        }
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutRes > 0 ? layoutRes : R.layout.dialog_custom, container);
        Dialog d = getDialog();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.windowAnimations = R.style.CustomDialogAnimation;
        // The window animation is set on the dialog's own attribute object, and the title feature
        // is removed so the window draws no title bar; the layout's title view shows the text.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setTitle(title);
        // These locals shadow the fields of the same names, hence this.content and this.title
        // below.
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView content = (TextView) v.findViewById(R.id.content);
        Button button = (Button) v.findViewById(R.id.ok_button);

        content.setText(this.content);
        title.setText(this.title);


        button.setOnClickListener(new OkClickListener(this));

        return v;
    }

}
