/*
 * List view that turns horizontal gestures on post rows into swipe actions. Every touch first goes
 * to an inner ListViewSwipeHandler, whose callbacks find the PostViewHolder under the gesture's
 * first event and use PostViewHelper to move, open, close or like that row. The swiping flag and
 * swipedHolder record which row is open. isSwipeOn, dismissSwipe and handleInteraction read them
 * to decide whether a tap closes that row or opens details. The context must be a MainActivity,
 * whose contentOffset, flags and views the handler reads.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ly.secret.android.adapters.BasePostViewHolder;
import ly.secret.android.adapters.PostViewHelper;
import ly.secret.android.adapters.PostViewHolder;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.SwipeDetector;
import ly.secret.android.ui.feed.InteractionType;
import ly.secret.android.utils.MixPanel;

public class AdvancedListView extends ListView  {
    /**
     * When true, layoutChildren is skipped, so rows keep their current layout until the flag is
     * cleared.
     */
    private boolean blockLayoutChildren;
    private ListViewSwipeHandler swipeHandler;
    /**
     * The row whose swipe is open, or null; it is set and cleared together with swiping.
     */
    private PostViewHolder swipedHolder;

    MainActivity mainActivity;

    /**
     * Row found at the last completed swipe; the next completion toggles it again if its container
     * has returned to translation 0.
     */
    PostViewHolder pendingHolder;

    boolean swiping;

    MixPanel mixPanel;


    public AdvancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeHandler = new ListViewSwipeHandler(context);

        mixPanel = MixPanel.getInstance(context);

        // The cast throws ClassCastException unless the view is inflated with a MainActivity
        // context.
        mainActivity = (MainActivity) context;
    }

    public void setBlockLayoutChildren(boolean block) {
        blockLayoutChildren = block;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe handler sees every event first; the list's own dispatch runs only when it
        // returns false, so a consumed event never reaches scrolling or row clicks.
        return swipeHandler.onTouch(this, ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        if (!blockLayoutChildren) {
            super.layoutChildren();
        }
    }

    private PostViewHolder findHolderAt(int x, int y) {
        View view = childAt(x, y);
        Object tag = view == null ? null : view.getTag();
        // Only a child tagged with a PostViewHolder counts; no child, no tag or any other tag
        // gives null.
        return tag != null && tag instanceof PostViewHolder ? (PostViewHolder) tag : null;
    }

    private View childAt(int x, int y) {
        // pointToPosition returns an adapter position, and subtracting the first visible position
        // turns it into a child index; with no row under the point it returns -1, the index goes
        // negative, and getChildAt returns null.
        int position = pointToPosition(x, y) - getFirstVisiblePosition();
        return getChildAt(position);
    }

    private PostViewHolder findHolderFromEvent(MotionEvent ev) {
        // y is shifted by the activity's contentOffset[1] before the hit test; for example, y 500
        // with an offset of 100 tests the point at 400.
        return ev == null ? null : findHolderAt((int) ev.getX(), (int) ev.getY() - mainActivity.contentOffset[1]);
    }

    void closeSwipe(PostViewHolder holder, Context context) {
        // Clears the open-row state after completeSwipeLike has finished the row.
        swiping = false;
        PostViewHelper.completeSwipeLike(holder, context);
        swipedHolder = null;
    }

    public void openSwipe(PostViewHolder holder) {
        swiping = true;
        PostViewHelper.toggleSwipeState(holder, mainActivity);
        swipedHolder = holder;
    }

    void moveSwipe(PostViewHolder holder, int first, int second) {
        // The row follows the finger during a pan but does not count as open, so isSwipeOn stays
        // false for it.
        swiping = false;
        PostViewHelper.setSwipeOffset(holder, first, second);
    }

    void openSwipeAnimated(Resources resources, PostViewHolder holder, int from, int final_x) {
        swiping = true;
        PostViewHelper.updateSubscribeSwipe(resources, holder, from, final_x);
        swipedHolder = holder;
    }

    public void dismissSwipe(BasePostViewHolder holder) {
        if (isSwipeOn((PostViewHolder) holder)) {
            PostViewHelper.toggleSwipeState((PostViewHolder) holder, mainActivity);
            swiping = false;
            swipedHolder = null;
        }
    }

    public boolean isSwipeOn(PostViewHolder view) {
        // True only for the exact holder instance that is open; a closed state or a null holder
        // gives false.
        return swiping && swipedHolder != null && swipedHolder == view;
    }

    public void handleInteraction(BasePostViewHolder holder, InteractionType type) {
        switch (type) {
            case Details:
            case Comment:
                // Selection is reported before the swipe check, so it fires even when the tap only
                // closes an open row.
                if (mainActivity.postSelectionEnabled) {
                    mainActivity.getPostSelectionHandler().onPostSelected((PostViewHolder) holder);
                }
                // An open row absorbs the tap and is closed without opening details; details open
                // only when no row is open.
                if (isSwipeOn(swipedHolder)) {
                    dismissSwipe(swipedHolder);
                } else if (isSwipeOn((PostViewHolder) holder)) {
                    dismissSwipe(holder);
                } else {
                    mainActivity.getDetailsLauncher().openDetails(((PostViewHolder) holder).item.post.id, (PostViewHolder) holder);
                }
                break;

            case Flag:
            case Remove:
            case Subscription:
            case Share:
                // Closes the tapped row only if it is the open one; otherwise dismissSwipe does
                // nothing.
                dismissSwipe(holder);
                break;

            case MenuPan:
                openSwipe((PostViewHolder) holder);
                break;

        }
    }

    class ListViewSwipeHandler extends SwipeDetector {
        final AdvancedListView listView;
        Context context;

        ListViewSwipeHandler(Context context) {
            super(context, 3.0F, 120.0F, 200.0F);
            listView = AdvancedListView.this;
            this.context = context;
        }

        @Override
        protected void onSwipeCancel() {
            // On an abandoned swipe, a like-enabled row finishes its like gesture with its
            // postTimestamp and a menu-enabled row is closed; a row with both flags gets both.
            PostViewHolder holder = listView.findHolderFromEvent(firstEvent);
            if (holder == null || holder.item == null) {
                return;
            }
            if (holder.item.likeEnabled) {
                long first = holder.postTimestamp;
                PostViewHelper.finishSwipeGesture(listView.mainActivity, holder, listView.mainActivity, first);
            }
            if (holder.item.menuEnabled) {
                listView.closeSwipe(holder, listView.mainActivity);
            }
        }

        @Override
        protected void onSwipeComplete() {
            PostViewHolder holder = listView.findHolderFromEvent(firstEvent);

            // The previous row is toggled again only if its container sits at translation 0.
            if (listView.pendingHolder != null) {
                if (listView.pendingHolder.container.getTranslationX() == 0) {
                    PostViewHelper.toggleSwipeState(listView.pendingHolder, listView.mainActivity);
                }
            }
            // Stored even when it is null or not menu-enabled, so the next completion checks this
            // row too.
            listView.pendingHolder = holder;

            if (holder == null || holder.item == null || !holder.item.menuEnabled) {
                return;
            }
            listView.openSwipe(holder);
        }

        @Override
        protected boolean onPanForward() {
            PostViewHolder holder = listView.findHolderFromEvent(firstEvent);
            long timeSpan = lastEvent.getEventTime() - firstEvent.getEventTime();
            // Speed is horizontal distance divided by elapsed event time in milliseconds; for
            // example, 360 px in 150 ms gives 2.4. Because the division is in float, a zero time
            // span gives infinity or NaN instead of an exception.
            float speed = (lastEvent.getX() - firstEvent.getX()) / timeSpan;

            if (holder != null && holder.item != null && lastEvent != null) {
                // Once the row has slid at least the like indicator's width (say 220 against 200),
                // a pan faster than 1.8 starts the like and a slower one only moves the like
                // offset; short of that width the row just follows the finger.
                if (holder.container.getTranslationX() >= listView.mainActivity.likeIndicatorView.getWidth()) {
                    if (speed > 1.8F) {
                        PostViewHelper.startSwipeLike(listView.mainActivity, holder, (int) firstEvent.getX(), speed);
                    } else {
                        PostViewHelper.updateSwipeLikeOffset(listView.mainActivity, holder, (int) lastEvent.getX(), (int) firstEvent.getX());
                    }
                } else {
                    listView.moveSwipe(holder, (int) lastEvent.getX(), (int) firstEvent.getX());
                }
                return true;
            }
            return false;
        }

        @Override
        protected boolean onPanBack() {
            PostViewHolder holder = listView.findHolderFromEvent(firstEvent);
            // While a row is open, a backward pan is consumed without moving anything.
            if (listView.swiping) {
                return true;
            }

            if (holder != null && holder.item != null && lastEvent != null) {
                // A found row still consumes the event when panBackDisabled stops it opening;
                // false is returned only when no row or event is available.
                if (!holder.item.panBackDisabled) {
                    listView.openSwipeAnimated(listView.getResources(), holder, (int) lastEvent.getX(), (int) firstEvent.getX());
                    return true;
                }
            } else {
                return false;
            }
            return true;
        }


    }
}
