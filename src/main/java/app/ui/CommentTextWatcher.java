/*
 * Keeps the comment compose bar in step with the text field: each change shows the post button
 * only while there is text, and the bar's height follows the field's line count.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class CommentTextWatcher implements TextWatcher{

    private final StreamItemController.ItemViewHolder holder;

    CommentTextWatcher(StreamItemController.ItemViewHolder itemViewHolder){
        this.holder = itemViewHolder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(holder.commentEditText.getText().length() > 0)
            holder.postButton.setVisibility(View.VISIBLE);
        else
            holder.postButton.setVisibility(View.INVISIBLE);
        int updateCount = holder.commentEditText.getLineCount();
        // Only a change in line count triggers a relayout; when text wraps from one line to two,
        // lineCount becomes 2 and the bar takes the two-line height from ChatUtils.
        if(updateCount != holder.lineCount) {
            holder.lineCount = updateCount;
            holder.composeView.getLayoutParams().height = ChatUtils.getComposeBarHeight(holder.owner.context, updateCount);
            holder.composeView.requestLayout();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
