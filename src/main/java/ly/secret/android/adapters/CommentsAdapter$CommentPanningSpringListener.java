/*
 * Slides one comment row sideways as its holder's spring moves, mapping spring values 0 to 1 onto
 * an offset from 0 to minus the action label's width. While the spring is active, the row is
 * flagged as having transient state and the list is asked not to intercept touches. Both flags are
 * released when the spring comes to rest.
 */
package ly.secret.android.adapters;

import android.view.View;
import android.widget.ListView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringUtil;

class CommentsAdapter$CommentPanningSpringListener extends SimpleSpringListener {


    @Override
    public void onSpringUpdate(Spring spring)
    {
        // With a 200px action label, a spring value of 0.5 maps to -100, so the content slides
        // halfway left over the label.
        float f = (float)SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0.0D, 1.0D, 0.0D, maxTranslation);
        contentView.setTranslationX(f);
    }

    @Override
    public void onSpringActivate(Spring spring)
    {
        super.onSpringActivate(spring);
        // The width is measured on every activation, so the offset follows the label's current
        // laid-out width. A width of 0 keeps the row from moving.
        maxTranslation = -holder.actionText.getWidth();

        // Transient state stops the list from recycling this row while it is sliding.
        contentView.setHasTransientState(true);
        listView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onSpringAtRest(Spring spring)
    {
        super.onSpringAtRest(spring);
        listView.requestDisallowInterceptTouchEvent(false);
        contentView.setHasTransientState(false);
        listView.setEnabled(true);
    }

    private double maxTranslation;
    final CommentsAdapter adapter;
    private View contentView;
    private ListView listView;
    private CommentsAdapter$CommentsViewHolder holder;

    CommentsAdapter$CommentPanningSpringListener(CommentsAdapter adapter, CommentsAdapter$CommentsViewHolder holder1)
    {
        this.adapter = adapter;
        holder = holder1;
        contentView = holder.contentLayout;
        listView = adapter.activity.getListView();

    }
}
