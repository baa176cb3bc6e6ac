/*
 * Handles the choices of the more-options dialog shown for someone else's comment. The positive
 * choice reports the comment at the stored position. The neutral choice opens a confirmation
 * dialog whose helper reads the adapter and position back from this object, so both dialogs act on
 * the same row.
 */
package ly.secret.android.adapters;

import android.app.FragmentManager;

import ly.secret.android.R;
import ly.secret.android.ui.widget.ChoiceDialogHelper;
import ly.secret.android.ui.widget.CustomChoiceDialogFragment;

class CommentsAdapter$OptionsDialogHelper extends ChoiceDialogHelper {
    final CommentsAdapter adapter;
    final int position;
    final FragmentManager fragmentManager;

    @Override
    public void onPositive()
    {
        adapter.reportComment(position);
    }

    @Override
    public void onNeutral()
    {
        // The confirmation goes through the same FragmentManager but uses its own tag, dialog2,
        // separate from the options dialog's tag.
        CustomChoiceDialogFragment myFragment = CustomChoiceDialogFragment.newInstanceFromResources(
                adapter.activity, R.string.dialog_title_hide_option, R.string.dialog_message_hide_option,
                R.string.comment_hide_confirm, R.string.dialog_button_cancel, 0);
        myFragment.setHelper(new CommentsAdapter$OptionsDialogHelper$HideDialogHelper(this));
        myFragment.show(fragmentManager, "dialog2");
    }



    CommentsAdapter$OptionsDialogHelper(CommentsAdapter adapter, int position, FragmentManager fragmentManager)
    {
        this.adapter = adapter;
        this.position = position;
        this.fragmentManager = fragmentManager;
    }
}
