/*
 * Press-and-hold preview for the item image: pressing shows the image with the item's message
 * through the controller's stream listener, and lifting or cancelling hides it.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

class CommentTouchListener implements View.OnTouchListener {
    private final StreamItemController owner;

    CommentTouchListener(StreamItemController owner){
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.streamListener.showImage(owner.itemHolder.imagePreview, owner.itemHolder.item.message);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                owner.streamListener.hide();
                break;
        }

        // Consuming every event, the down included, keeps the later up or cancel coming to this
        // listener.
        return true;
    }
}
