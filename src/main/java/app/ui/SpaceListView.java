/*
 * Presents a side menu made of a list of spaces, a settings entry and a karma count that opens an
 * overlay karma panel. Taps arrive either as ordinary clicks or as raw motion events passed to ˊ,
 * which hit-tests screen coordinates and reuses the same click handling. While the karma panel is
 * visible, all input except its close button is ignored, and closeKarma dismisses it and reports
 * whether anything was closed.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ly.secret.android.R;
import ly.secret.android.model.Space;

public class SpaceListView extends RelativeLayout implements View.OnClickListener, SlidingMenu.aux {
	private ListView streamList;
	private View settingsButton, settingsContainer, karmaContainer, karmaScreenCloseButton, crossButton;
	private TextView karmaCountText, karmaCountInKarmaView;
	private KarmaView karmaView;
	private FeedActionListener listener;
	private SpaceListAdapter adapter;
	public Context context;
	private View heartIcon;

	/**
	 * Only this constructor calls init; the AttributeSet constructors leave the views, adapter and
	 * listener unset.
	 */
	public SpaceListView(Context context, FeedActionListener listener) {
		super(context);
		init(context, listener);
	}

	public SpaceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpaceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(Context context, FeedActionListener listener) {
		this.context = context;
		this.listener = listener;
		LayoutInflater.from(this.context).inflate(R.layout.space_list, this, true);

		adapter = new SpaceListAdapter(this.context, this);

		streamList = (ListView)findViewById(R.id.stream_list);
		streamList.setAdapter(adapter);
		settingsButton = findViewById(R.id.settings);
		settingsContainer = findViewById(R.id.settings_container);
		karmaCountText = (TextView)findViewById(R.id.karma_count_text);
		karmaContainer = findViewById(R.id.karma_container);
		karmaCountInKarmaView = (TextView)findViewById(R.id.karma_count_in_karma_view);

		karmaCountText.setOnClickListener(this);
		findViewById(R.id.heart_icon).setOnClickListener(this);
		heartIcon = findViewById(R.id.heart_icon);
		heartIcon.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		settingsContainer.setOnClickListener(this);
		karmaView = (KarmaView)findViewById(R.id.karma_view);
		karmaScreenCloseButton = findViewById(R.id.karma_screen_close_button);
		karmaScreenCloseButton.setOnClickListener(this);
		crossButton = findViewById(R.id.cross_button);
		crossButton.setOnClickListener(this);
	}

	public void onMenuOpened() {
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// If karma container is showing, clicks on views other than karmaScreenCloseButton should be ignored.
		switch(view.getId()) {
			case R.id.heart_icon:
			case R.id.karma_count_text:
			{
				if(karmaContainer.getVisibility() == View.VISIBLE) return;
				karmaContainer.setVisibility(View.VISIBLE);
				karmaView.show();
				break;
			}
			case R.id.settings:
			case R.id.settings_container:
			{
				if(karmaContainer.getVisibility() == View.VISIBLE) return;
  				listener.startActivity(993123);
				break;
			}
			case R.id.karma_screen_close_button: {
				if(karmaContainer.getVisibility() == View.VISIBLE) {
					karmaContainer.setVisibility(View.GONE);
					karmaView.hide();
				}
				break;
			}
			case R.id.space_list_row:
			case R.id.name:
			case R.id.count: {
				if(karmaContainer.getVisibility() == View.VISIBLE) return;
				// Row views must carry a SpaceRowHolder tag; a holder whose space is null is
				// ignored instead of opened.
				Space space = ((SpaceRowHolder)view.getTag()).space;
				if (space != null) {
					listener.showSpace(space.spaceId);
				}
				break;
			}
		}
	}

	public void setActiveRow(String spaceId) {
		adapter.setSelectedSpaceId(spaceId);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Writes the same text to the menu counter and to the counter inside the karma panel, skipping
	 * either one that was not found in the layout.
	 */
	public void setKarmaText(String karmaText) {
		if(karmaCountText != null) {
			karmaCountText.setText(karmaText);
		}
		if(karmaCountInKarmaView != null) {
			karmaCountInKarmaView.setText(karmaText);
		}
	}

	public void setMapImage(String mapUrl) {
		adapter.setMapUrl(mapUrl);
	}

	@Override
	public void ˊ(MotionEvent event) {
		if (karmaContainer.getVisibility() == View.VISIBLE) {
			if (isPointInView(karmaScreenCloseButton, event.getRawX(), event.getRawY())) {
				karmaScreenCloseButton.performClick();
			}
			return;
		}

		int count = streamList.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = streamList.getChildAt(i);
			if (isPointInView(child, event.getRawX(), event.getRawY())) {
				// Child index i maps to adapter position firstVisible + i: with first visible
				// position 5, the third child (i = 2) is item 7.
				Space space = (Space) streamList.getItemAtPosition(streamList.getFirstVisiblePosition() + i);
				// A null item lets the loop go on checking later children and then the buttons.
				if (space != null) {
					listener.showSpace(space.spaceId);
					return;
				}
			}
		}

		if (isPointInView(settingsContainer, event.getRawX(), event.getRawY())) {
			settingsButton.performClick();
		} else if (isPointInView(karmaCountText, event.getRawX(), event.getRawY()) || isPointInView(heartIcon, event.getRawX(), event.getRawY())) {
			// A tap on the heart goes through the counter's click, so both open the panel by the
			// same path.
			karmaCountText.performClick();
		} else if (isPointInView(crossButton, event.getRawX(), event.getRawY()))
            crossButton.performClick();
	}

	/**
	 * Returns true only when it actually hid the panel, so the caller can tell whether there was
	 * anything to close.
	 */
	public boolean closeKarma() {
		if(karmaContainer.getVisibility() == View.VISIBLE) {
			karmaContainer.setVisibility(View.GONE);
			karmaView.hide();
			return true;
		}
		return false;
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle, edges included: a 50 by
	 * 40 view at (100, 200) accepts x = 150 and y = 240 but rejects x = 151.
	 */
	private boolean isPointInView(View view, float x, float y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		int width = view.getWidth();
		int height = view.getHeight();

		if (x < viewX || x > (viewX + width) || y < viewY || y > (viewY + height)) {
			return false;
		} else {
			return true;
		}
	}
}
