/*
 * Second step of hiding a comment. When the user picks the positive choice, it asks the adapter to
 * hide the comment at the position held by the parent options helper.
 */
package ly.secret.android.adapters;

import ly.secret.android.ui.widget.ChoiceDialogHelper;

class CommentsAdapter$OptionsDialogHelper$HideDialogHelper extends ChoiceDialogHelper {
    final CommentsAdapter$OptionsDialogHelper optionsHelper;

    @Override
    public void onPositive()
    {
        optionsHelper.adapter.hideComment(optionsHelper.position);
    }

    CommentsAdapter$OptionsDialogHelper$HideDialogHelper(CommentsAdapter$OptionsDialogHelper optionsHelper)
    {
        this.optionsHelper = optionsHelper;
    }
}
