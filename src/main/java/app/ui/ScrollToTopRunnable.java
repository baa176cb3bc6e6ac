/*
 * Deferred scroll that jumps the comment list back to its first row unless it was built to
 * preserve the scroll, which the controller asks for on refreshes.
 */
package app.ui;

class ScrollToTopRunnable implements Runnable {

    private final StreamItemController owner;
    final boolean preserveScroll;
    final StreamItemController.ItemViewHolder holder;

    ScrollToTopRunnable(StreamItemController owner, boolean preserve, StreamItemController.ItemViewHolder
            item) {
        this.owner = owner;
        this.preserveScroll = preserve;
        this.holder = item;
    }
    @Override
    public void run() {
        if(!preserveScroll) holder.commentList.setSelection(0);
    }
}
