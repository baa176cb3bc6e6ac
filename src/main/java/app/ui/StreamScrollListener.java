/*
 * Moves StreamPagerView's title bar with list scrolling. For either of the owner's two lists that
 * has a tracker, each vertical scroll dy shifts the bar's Y by -dy, kept between 0 and minus the
 * compose bar height.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

class StreamScrollListener extends RecyclerView.OnScrollListener {
    final StreamPagerView owner;

    StreamScrollListener(StreamPagerView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(recyclerView == null)
        {
           return;
        }
        ScrollTracker tracker = null;
        if(owner.firstPager != null && recyclerView == owner.firstPager.getRecyclerView() && owner.firstTracker != null)
        {
            tracker = owner.firstTracker;
        }
        else
        {
            if(owner.secondPager != null && recyclerView == owner.secondPager.getRecyclerView() && owner.secondTracker != null)
            {
                tracker = owner.secondTracker;
            }
        }
        if(tracker != null) {
            // For example, Y -10 and dy 30 give -40; with a compose bar height of 48, dy 60 clamps
            // to -48, and scrolling back up past 0 clamps to 0.
            int offset = (int) owner.composer.getY() - dy;
            if(offset > 0)
            {
                offset = 0;
            }
         else {
                int minYScroll = -1 * ChatUtils.getComposeBarHeight(owner.context,0);
                if(offset < minYScroll)
                 {
                     offset = minYScroll;
                }
            }
            owner.composer.setY(offset);
        }

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }
}
