/*
 * Click listener that shows a custom dialog whose title and message are fixed when the listener is
 * built.
 */
package ly.secret.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ly.secret.android.utils.DialogUtils;

class PostViewHolder$1 implements View.OnClickListener {
    final PostViewHolder holder;
    final Context context;
    final String dialogMessage;
    final String primaryText;

	 PostViewHolder$1(PostViewHolder holder, final Context context, final String dialogMessage, final String primaryText) {
		 this.holder = holder;
		 this.context = context;
		  this.dialogMessage = dialogMessage;
         this.primaryText = primaryText;
    }

    @Override
    public void onClick(View v) {
        // The cast needs an Activity, and setOnClickAction installs this listener only when the
        // context is a MainActivity.
        DialogUtils.showCustomDialog((Activity) this.context, this.primaryText, this.dialogMessage);
    }

	
}
