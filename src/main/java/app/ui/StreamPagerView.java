/*
 * Stacks two SecretsListView lists, one per sub-stream of the current stream, and shows one at a
 * time through setCurrentItem. init must run first, since it sets the context, host, title bar and
 * scroll listener that loadStream and bindStream use. bindStream builds the lists once, gives each
 * a StreamAdapter and wires it through setupPager. toggleComposing inserts or removes the compose
 * row with a FinishAwareItemAnimator, and the animating flag, cleared by the finish listeners,
 * blocks overlapping animations.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import ly.secret.android.R;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.Stream;

public class StreamPagerView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    private String streamId;
    private StreamAdapter firstAdapter;
    private StreamAdapter secondAdapter;
    /**
     * Set by bindStream when sub-streams exist; the next notifyDataChanged then re-attaches both
     * adapters once and clears it.
     */
    private boolean hasAdapters;
    private ImageTimerController timerController;

    private AppController dataLoader;
    /**
     * True from notifyAdded or notifyRemoved until the finish listener of that animation clears
     * it; while it is set, composing toggles are ignored.
     */
    boolean animating = false;

    private boolean initialized;
    TitleBarView composer;
    Context context;
    private TabSelection host;
    SecretsListView firstPager;
    SecretsListView secondPager;
    /**
     * Last value passed to setCurrentItem; 0 routes actions to the first adapter and 1 to the
     * second.
     */
    private int currentIndex;
    ScrollTracker firstTracker;
    ScrollTracker secondTracker;

    private int initialOffsetA;

    private int initialOffsetB;
    private int maxScrollY;
    private LayoutInflater inflater;
    private View currentPager;
    private RecyclerView.OnScrollListener scrollListener;

    public StreamPagerView(Context context) {
        super(context);
    }

    public StreamPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Neither touch method consumes or intercepts events, so all of them go to the child lists.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void loadStream(String streamId) {
        this.streamId = streamId;
        // streamId is updated even when already initialized, but lists are bound only by the first
        // call that finds the space cached; a miss leaves initialized false so a later call
        // retries.
        if (initialized) {
            return;
        }
        Space space = SecretCache.getSpaceFromId(streamId);
        if (space != null) {
            // bindStream builds the pagers unless an earlier bindStream (showSpace) already did.
            bindStream(streamId);
            initialized = true;
        } else {
            initialized = false;
        }
    }

    public void init(Context c, String streamId, ImageTimerController controller, TabSelection host) {
        this.context = c;
        inflater = LayoutInflater.from(context);
        timerController = controller;
        this.host = host;
        dataLoader = AppController.getInstance(c);
        composer = host.getTitleBar();
        initialOffsetA = 0;
        initialOffsetB = 0;
        // Twice the action bar height, negated: a height of 56 gives -112.
        maxScrollY = -1 * ChatUtils.getActionBarHeight(c) * 2;

        scrollListener = new StreamScrollListener(this);
        loadStream(streamId);


    }

    private String getSubStreamId(int i) {
        List<Stream> streams = SecretCache.getSubStreams(streamId);
        // Falls back to the parent streamId when sub-streams are missing or too few; for example,
        // with one sub-stream, i of 1 returns streamId.
        return streams == null || streams.size() <= i ? streamId : SecretCache.getSubStreams(streamId).get(i).Id;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measuring failure is logged and swallowed so it does not propagate into the parent's
        // measure pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            Log.e("DAFUQ", "Exception in ViewPager onMeasure: ", e);
        }
    }

    public void bindStream(String streamId) {
        this.streamId = streamId;
        // The lists are created and added only on the first call; later calls reuse them and
        // replace only the adapters.
        if (firstPager == null) {
            firstPager = new SecretsListView(context, this, getSubStreamId(0));
            secondPager = new SecretsListView(context, this, getSubStreamId(1));
            addView(firstPager);
            addView(secondPager);
        }
        List<Stream> streams = SecretCache.getSubStreams(streamId);
        Space s = SecretCache.getSpaceFromId(streamId);
        int displayMode;
        // The space's hex color, or comment_color when the space is not cached, is passed to the
        // adapters as displayMode.
        if (s != null) {
            displayMode = Color.parseColor(s.getHexColor());
        } else {
            displayMode = context.getResources().getColor(R.color.comment_color);
        }
        // With no sub-streams, two adapters get no sub-stream id, which notifyDataChanged fills in
        // once the sub-streams are cached. With one or two, each gets its own adapter, and with
        // one the second adapter keeps its earlier value. More than two throws.
        if (streams == null || streams.isEmpty()) {
            AnalyticsTracker.getInstance(context).trackStringProperty("View Stream", "StreamId", streamId);
            firstAdapter = new StreamAdapter(context, null, timerController, host, displayMode, s != null ? s.placeHolder : null);
            secondAdapter = new StreamAdapter(context, null, timerController, host, displayMode, s != null ? s.placeHolder : null);
        } else if (streams.size() <= 2) {
            AnalyticsTracker.getInstance(context).trackStringProperty("View Stream", "StreamId", SecretCache.getSubStreams(streamId).get(0).Id);
            firstAdapter = new StreamAdapter(context, streams.get(0).Id, timerController, host, displayMode, s != null ? s.placeHolder : null);
            hasAdapters = true;
            if (streams.size() == 2) {
                secondAdapter = new StreamAdapter(context, streams.get(1).Id, timerController, host, displayMode, s != null ? s.placeHolder : null);
            }
        } else {
            throw new IllegalStateException("Got  " + streams.size() + " streams, max is 2");
        }
        notifyDataChanged();
        setupPager(this, 0);
        setupPager(this, 1);
    }

    public void setupPager(ViewGroup container, int position) {
        // There is no break, so position 0 falls through and also sets up the second list, and
        // bindStream's extra call for 1 repeats that part. A null first adapter returns before the
        // second list is reached.
        switch (position) {
            case 0:
                if (firstAdapter == null) {
                    return;
                }
                firstAdapter.setEmptyStateView(firstPager);
                firstPager.getRecyclerView().setAdapter(firstAdapter);
                firstPager.getRecyclerView().setOnScrollListener(scrollListener);
                // StreamScrollListener checks these trackers before moving the title bar, so a
                // list without one leaves the bar still.
                firstTracker = new ScrollTracker(firstPager.getRecyclerView());
            case 1:
                if (secondAdapter == null) {
                    return;
                }
                secondAdapter.setEmptyStateView(secondPager);
                secondPager.getRecyclerView().setAdapter(secondAdapter);
                secondPager.getRecyclerView().setOnScrollListener(scrollListener);
                secondTracker = new ScrollTracker(secondPager.getRecyclerView());
        }
    }

    /**
     * Toggles the compose row, item 1, in the visible list. While an animation runs, the call is
     * ignored.
     */
    public void toggleComposing() {
        if (animating) {
            return;
        }
        // Only indexes 0 and 1 toggle. The compose row sits at position 1 of the visible adapter,
        // and the adapter flag is flipped before the insert or remove notification is sent.
        if (getCurrentIndex() == 0) {
            if (firstAdapter.isComposeVisible()) {
                if (!animating) {
                    composer.setComposing(false);
                }
                firstAdapter.setComposeVisible(false);

                notifyRemoved(1, firstAdapter, firstPager);
            } else {
                if (!animating) {
                    composer.setComposing(true);
                }
                firstAdapter.setComposeVisible(true);
                notifyAdded(1, firstAdapter, firstPager);
            }
        } else if (getCurrentIndex() == 1) {
            if (secondAdapter.isComposeVisible()) {
                if (!animating) {
                    composer.setComposing(false);
                }
                secondAdapter.setComposeVisible(false);

                notifyRemoved(1, secondAdapter, secondPager);
            } else {
                if (!animating) {
                    composer.setComposing(true);
                }
                secondAdapter.setComposeVisible(true);
                notifyAdded(1, secondAdapter, secondPager);
            }
        }
    }

    public void notifyRemoved(int id, StreamAdapter adapter, SecretsListView pager) {
        if (animating) {
            return;
        }
        // setTop first jumps the shown list to position 0, then an animator whose finish listener
        // removes the animator and clears animating runs the removal.
        animating = true;
        Log.v("s", "NOTIFY REMOVED");
        setTop();
        pager.getRecyclerView().setItemAnimator(new FinishAwareItemAnimator(new RemoveAnimationFinishListener(this, pager)));
        adapter.notifyItemRemoved(id);
    }

    public void notifyAdded(int id, StreamAdapter adapter, SecretsListView pager) {
        if (animating) {
            return;
        }
        // Same sequence as notifyRemoved but for an insert; the add listener ignores failures
        // while removing the animator.
        animating = true;
        setTop();
        Log.v("s", "NOTIFY ADDED");
        pager.getRecyclerView().setItemAnimator(new FinishAwareItemAnimator(new AddAnimationFinishListener(this, pager)));
        adapter.notifyItemInserted(id);
    }

    public void smoothScrollToTop() {
        // Both scroll helpers do nothing until setCurrentItem has chosen a pager; they look up
        // stream_list inside it.
        if (currentPager == null) {
            return;
        }
        RecyclerView listView = (RecyclerView) currentPager.findViewById(R.id.stream_list);
        listView.smoothScrollToPosition(0);
    }

    public void setTop() {
        if (currentPager == null) {
            return;
        }
        RecyclerView listView = (RecyclerView) currentPager.findViewById(R.id.stream_list);
        listView.scrollToPosition(0);
    }

    public void submitPost(int action, String secretId, String text, String streamId, boolean isAnonymous, String parentId, String imageId, String imageText, Space[] tagSpaces, PendingSecretPost pendingSecretPost) {
        // Any index other than 0 posts through the second adapter, while handleActivityResult
        // below handles only 0 and 1.
        if (getCurrentIndex() == 0) {
            firstAdapter.submitPost(action, secretId, text, streamId, isAnonymous, parentId, imageId, imageText, tagSpaces, pendingSecretPost);
        } else {
            secondAdapter.submitPost(action, secretId, text, streamId, isAnonymous, parentId, imageId, imageText, tagSpaces, pendingSecretPost);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (getCurrentIndex() == 0) {
            firstAdapter.handleActivityResult(requestCode, resultCode, data);
        } else if (getCurrentIndex() == 1) {
            secondAdapter.handleActivityResult(requestCode, resultCode, data);
        }

    }

    public void notifyFirstChanged() {
        firstAdapter.notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        // Nothing is bound until bindStream has created the first adapter.
        if (firstAdapter == null) {
            return;
        }
        // Stop refreshing state on both pagers
        if (firstPager != null) {
            firstPager.stopRefreshing();
        }
        if (secondPager != null) {
            secondPager.stopRefreshing();
        }

        // An empty sub-stream id means the adapters were made before the sub-streams were cached.
        // The ids are filled in from the cache now, and the second adapter only when there are
        // exactly two.
        if (TextUtils.isEmpty(firstAdapter.getSubstreamId())) {
            List<Stream> streams = SecretCache.getSubStreams(streamId);
            Space s = SecretCache.getSpaceFromId(streamId);
            int displayMode;
            if (s != null) {
                displayMode = Color.parseColor(s.getHexColor());
            } else {
                displayMode = context.getResources().getColor(R.color.comment_color);
            }
            if (streams != null && !streams.isEmpty()) {
                firstAdapter.setSubstreamId(streams.get(0).Id);
                firstAdapter.setDisplayMode(displayMode);
                if (streams.size() == 2) {
                    secondAdapter.setSubstreamId(streams.get(1).Id);
                    secondAdapter.setDisplayMode(displayMode);
                }
            }

        }
        if (firstAdapter != null) {
            // Adapters are re-attached only on the first call after bindStream found sub-streams;
            // otherwise the existing adapters are only notified.
            if (firstPager != null && hasAdapters) {
                firstPager.getRecyclerView().setAdapter(firstAdapter);
            }
            Log.v("s", "Notifying DS for NEW + " + streamId + " " + firstPager.getRecyclerView().getChildCount() + " " + getVisibility() + " " + getHeight() + " " + getWidth());
            StreamPagerView.this.firstAdapter.notifyDataSetChanged();
        }
        if (secondAdapter != null) {
            if (secondPager != null && hasAdapters) {
                secondPager.getRecyclerView().setAdapter(secondAdapter);
            }
            Log.v("s", "Notifying DS for Popular + " + streamId + " " + secondPager.getVisibility());
            StreamPagerView.this.secondAdapter.notifyDataSetChanged();
        }
        hasAdapters = false;

    }

    @Override
    public void onRefresh() {
        // Requests a fetch per sub-stream; with none, only client info is refreshed.
        List<Stream> streams = SecretCache.getSubStreams(streamId);
        if (streams != null && !streams.isEmpty()) {
            for (Stream s : streams) {
                dataLoader.fetchStream(s.Id);
            }

        }
        dataLoader.refreshClientInfo();
    }

    public void setCurrentItem(int i, boolean smoothScroll) {
        // The chosen list becomes VISIBLE and the other GONE. A value such as 2 changes neither
        // list nor currentPager but is still stored as currentIndex, so toggleComposing then does
        // nothing and submitPost uses the second adapter.
        if (i == 0) {
            if (firstPager != null) {
                firstPager.setVisibility(View.VISIBLE);
            }
            if (secondPager != null) {
                secondPager.setVisibility(View.GONE);
            }
            currentPager = firstPager;
        } else if (i == 1) {
            if (firstPager != null) {
                firstPager.setVisibility(View.GONE);
            }
            if (secondPager != null) {
                secondPager.setVisibility(View.VISIBLE);
            }
            currentPager = secondPager;
        }
        currentIndex = i;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void resetComposerY() {
        // Puts the title bar back at 0, undoing the offset applied by StreamScrollListener.
        composer.setY(0.0f);
    }

    public boolean hasCurrentPager() {
        return currentPager != null;
    }

    public void setLoading() {
        if (firstAdapter != null) {
            firstAdapter.showLoadingIfEmpty();
        }
        if (secondAdapter != null) {
            secondAdapter.showLoadingIfEmpty();
        }

    }

    public boolean hasItems() {
        // && binds tighter than ||, so this is true when either existing adapter is previewing.
        return firstAdapter != null && firstAdapter.isPreviewing() || secondAdapter != null && secondAdapter.isPreviewing();
    }

    public void resetFirstAdapter() {
        firstAdapter.closePreview();
    }
}
