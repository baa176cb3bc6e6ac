/*
 * Shows a stream list inside a pull-to-refresh container, swapped with an empty-state view that
 * displays a message or a loading state. Callers switch states with setEmpty, setFull and
 * setLoading, and call stopRefreshing once a refresh finishes; the retry button and the swipe
 * gesture both trigger the same refresh listener.
 */
package app.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import ly.secret.android.R;

public class SecretsListView extends FrameLayout implements View.OnClickListener
{
	private SwipeRefreshLayout swipeContainer;
	private StreamRecyclerView streamList;
	private EmptyStateView emptyView;
	private SwipeRefreshLayout.OnRefreshListener refreshListener;
	private String emptyMessage;

	public SecretsListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SecretsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SecretsListView(Context context)
	{
		super(context);
	}

	/**
	 * Only this constructor runs init, so the other constructors leave the child views null and
	 * the state methods below need an instance built this way.
	 */
	public SecretsListView(Context context, SwipeRefreshLayout.OnRefreshListener refreshListener, String emptyMessage)
	{
		super(context);
		this.refreshListener = refreshListener;
		this.emptyMessage = emptyMessage;
		init(context);
	}

	private void init(Context context)
	{
		// Inflating with attachToRoot true returns this view itself, so the lookups below search
		// the freshly inflated children.
		View v = LayoutInflater.from(context).inflate(R.layout.phoenix_secrets_list, this, true);
		swipeContainer = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container);

		streamList = (StreamRecyclerView)v.findViewById(R.id.stream_list);
		streamList.setLayoutManager(new LinearLayoutManager(context));

		FrameLayout footer = new FrameLayout(context);
		int height = ChatUtils.getActionBarHeight(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		swipeContainer.setOnRefreshListener(refreshListener);
		// Spinner offsets derive from the action bar height with integer division done first: a
		// height of 113 gives a start of 56 and an end of (int)(56 * 2.2) = 123.
		swipeContainer.setProgressViewOffset(true, height / 2, (int) (height / 2 * 2.2));

		emptyView = (EmptyStateView)v.findViewById(R.id.custom_empty);
		emptyView.findViewById(R.id.retry).setOnClickListener(this);
	}

	public void stopRefreshing()
	{
		swipeContainer.setRefreshing(false);
	}

	/**
	 * Returns the stream list.
	 */
	public RecyclerView getRecyclerView(){
		return streamList;
	}

	public void setEmpty()
	{
		emptyView.setMessage(emptyMessage);
		emptyView.setVisibility(View.VISIBLE);
		swipeContainer.setVisibility(View.GONE);
	}

	public void setFull()
	{
		emptyView.setVisibility(View.GONE);
		swipeContainer.setVisibility(View.VISIBLE);
	}

	public void setLoading()
	{
		emptyView.setLoading();
		emptyView.setVisibility(View.VISIBLE);
		swipeContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.retry:
			emptyView.setVisibility(View.GONE);
			streamList.setVisibility(View.VISIBLE);
			swipeContainer.setVisibility(View.VISIBLE);
			swipeContainer.setRefreshing(true);
			// The listener is called directly because setRefreshing(true) only shows the spinner
			// and does not fire onRefresh.
			refreshListener.onRefresh();
			break;
		}
	}
}
