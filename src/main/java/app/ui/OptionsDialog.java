/*
 * Shows a title-less dialog of up to four buttons labelled from a string array and reports which
 * position the user tapped. The constructor sets the layout and then binds labels; setOptions and
 * refreshOptions rebind the same four buttons to a new array. A tap forwards the button's position
 * and view to the listener and then dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ly.secret.android.R;

/**
 * Provides a generic dialog with predefined items that can be used to receive an action.
 */
public class OptionsDialog implements View.OnClickListener {
    private ViewActionListener listener;
    private Dialog dialog;
    private Context context;
    private Button button1, button2, button3, button4;
    private Button[] buttons = new Button[4];
    private String[] options;
    private String reportLabel;

    public OptionsDialog(Context context, ViewActionListener listener, String[] options) {
        this.context = context;
        dialog = new Dialog(this.context);
        this.listener = listener;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view has to be set before bindButtons runs, because the dialog's
        // findViewById looks up the four button ids inside this layout.
        dialog.setContentView(R.layout.secret_menu_options);

        // Label of the report option, which is shown in red.
        reportLabel = this.context.getResources().getString(R.string.report);

        bindButtons(options);
    }

    public void setOptions(String[] options) {
        bindButtons(options);
    }

    /**
     * Show the dialog.
     */
    public void show() {
        dialog.show();
    }

    /**
     * We instantiate this class to be the on-click listener for each
     * button.
     */
    public void onClick(View v) {
        // Determine whatever was clicked and dispatch the event.
        switch (v.getId()) {
            case R.id.button_1:
                // The reported index is the button's position, which is also its slot in the
                // options array, so tapping the third button reports 2 and corresponds to
                // options[2].
                listener.onItemAction(0, v);
                break;
            case R.id.button_2:
                listener.onItemAction(1, v);
                break;
            case R.id.button_3:
                listener.onItemAction(2, v);
                break;
            case R.id.button_4:
                listener.onItemAction(3, v);
                break;
        }

        // Now we can dismiss the dialog properly.
        dialog.dismiss();
    }

    /**
     * Safe to call repeatedly: each call fetches the same views and registers this object again as
     * their listener. The array must be non-null; entries past the fourth are ignored.
     */
    public void bindButtons(String[] options) {
        this.options = options;

        // Bind the buttons.
        button1 = (Button) dialog.findViewById(R.id.button_1);
        button1.setOnClickListener(this);
        buttons[0] = button1;

        button2 = (Button) dialog.findViewById(R.id.button_2);
        button2.setOnClickListener(this);
        buttons[1] = button2;

        button3 = (Button) dialog.findViewById(R.id.button_3);
        button3.setOnClickListener(this);
        buttons[2] = button3;

        button4 = (Button) dialog.findViewById(R.id.button_4);
        // The order differs from the other three, but the slot is filled before the loop reads it.
        buttons[3] = button4;
        button4.setOnClickListener(this);

        // Label the buttons.
        for (int i = 0; i < buttons.length; i++) {
            // With two options, buttons 0 and 1 show and 2 and 3 become GONE, so a shorter array
            // on a later call hides buttons that were visible before.
            if (i < this.options.length) {
                buttons[i].setText(this.options[i]);
                buttons[i].setVisibility(View.VISIBLE);

                // An exact, case-sensitive match against the localized report label picks the red
                // color; every other label is reset to black because the buttons are reused across
                // rebinds.
                if (this.options[i].equals(reportLabel)) {
                    buttons[i].setTextColor(this.context.getResources().getColor(R.color.brand_red));
                } else {
                    buttons[i].setTextColor(Color.BLACK);
                }
            } else {
                buttons[i].setVisibility(View.GONE);
            }
        }
    }

    public void refreshOptions(String[] options) {
        bindButtons(options);
    }
}
