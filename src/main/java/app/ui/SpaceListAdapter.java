/*
 * Feeds a list view with a map header at position 0, followed by the space list items held in
 * SecretCache, so every cache index is shifted by one. Positions map to four view types: 3 for the
 * map, 2 for the divider at position 1, 1 for divider items and 0 for spaces. getView inflates the
 * matching layout only when no recycled view is passed in, then binds it. The adapter holds the
 * selected space id and the map URL. setMapUrl also saves the URL to default shared preferences,
 * and the map row falls back on that saved URL until one is set on this instance.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.SpaceListItem;

public class SpaceListAdapter extends BaseAdapter {

    // Constants
    private final int dividerHeightNoText;
    private final int dividerHeightText;
    private final int mapHeight;

    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Id of the space whose row gets the brand highlight colour; a null value matches no row.
     */
    private String selectedSpaceId;
    private int dividerMargin;
    private int circleSize;
    /**
     * URL for the map row. It is null until setMapUrl is called, and getView then reads the saved
     * preference instead.
     */
    private String mapUrl;
    private SharedPreferences prefs;

    /**
     * All pixel sizes are read once from resources; circleSize is passed as each of the three size
     * arguments of SpaceRowHolder.
     */
    public SpaceListAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;
        Resources res = context.getResources();
        dividerMargin = res.getDimensionPixelOffset(R.dimen.stream_list_divider_margin);
        circleSize = res.getDimensionPixelOffset(R.dimen.stream_list_circle);
        dividerHeightNoText = res.getDimensionPixelOffset(
                R.dimen.space_list_divider_height_no_text);
        dividerHeightText = res.getDimensionPixelOffset(R.dimen.space_list_divider_height_text);
        mapHeight = res.getDimensionPixelOffset(R.dimen.map_height);

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void setSelectedSpaceId(String id) {
        selectedSpaceId = id;
    }

    @Override
    public int getCount() {
        // One extra row for the map header at position 0.
        return SecretCache.getSpaceListItemSize() + 1;
    }

    @Override
    public Object getItem(int pos) {
        // Position 0 returns the map URL string, which may be null; any other position returns the
        // SpaceListItem at pos - 1, e.g. position 3 returns cache item 2.
        if (pos == 0) {
            return mapUrl;
        } else {
            return SecretCache.getSpaceListItem(pos - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // ListView uses these values as recycling bins, so each must stay between 0 and
        // getViewTypeCount() - 1, which is 3.
        if (position == 0) {
            return 3;
        } else if (position == 1) {
            // Position 1 is always the first divider, whatever item sits at cache index 0, so that
            // item is never bound.
            return 2;
        } else {
            SpaceListItem item = (SpaceListItem) getItem(position);
            switch (item.type) {
                case DividerType:
                    return 1;
                default:
                    return 0;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow its item when the cache order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: // SPACE
                // Listeners and tags are attached only on inflation and recycled views keep them;
                // the name text also carries the holder as its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.space_list_row, parent, false);
                    SpaceRowHolder holder = new SpaceRowHolder(
                            convertView, circleSize, circleSize, circleSize);
                    holder.nameText.setOnClickListener(clickListener);
                    convertView.setOnClickListener(clickListener);
                    convertView.setTag(holder);
                    holder.nameText.setTag(holder);
                }

                SpaceRowHolder holder = (SpaceRowHolder) convertView.getTag();
                Space schoolItem = ((SpaceListItem) getItem(position)).space;
                holder.nameText.setText(schoolItem.spaceName);
                if (schoolItem.spaceId.equals(selectedSpaceId)) {
                    holder.nameText.setTextColor(context.getResources().getColor(
                            R.color.brand_yellow));
                } else {
                    holder.nameText.setTextColor(context.getResources().getColor(
                            R.color.space_list_item));
                }
                // Visibility is reset on every bind because a recycled row may still hold the
                // state of another space.
                holder.dotView.setVisibility(View.GONE);
                holder.countText.setVisibility(View.VISIBLE);

                // A cached substream key list wins over numSecrets, e.g. 4 cached keys show 4 even
                // when numSecrets is 10; with neither, the count is hidden.
                if (SecretCache.sSubstreamIdsToSecretKeys.containsKey(
                        schoolItem.spaceId)) {
                    holder.countText.setText(String.valueOf(
                            SecretCache.sSubstreamIdsToSecretKeys.get(
                                    schoolItem.spaceId).size()));
                } else if (schoolItem.numSecrets > 0) {
                    holder.countText.setText(String.valueOf(schoolItem.numSecrets));
                } else {
                    holder.countText.setVisibility(View.GONE);
                }

                // isShortDivider returns false in this class, so the full-width branch runs; the
                // margin is set in both branches because a recycled row may hold the other value.
                if (isShortDivider(position)) {
                    ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).leftMargin =
                            dividerMargin;
                    holder.divider.setBackgroundColor(
                            context.getResources().getColor(R.color.short_line_divider));
                } else {
                    ((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).leftMargin = 0;
                    holder.divider.setBackgroundColor(
                            context.getResources().getColor(R.color.long_line_divider));
                }

                if (TextUtils.isEmpty(schoolItem.iconUrl)) {
                    holder.iconView.setVisibility(View.GONE);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);

                    // The icon reloads only when its resolved URL differs from holder.title, the
                    // URL last requested for this row. The old image is cleared and any earlier
                    // request on the holder's target is cancelled before the new one starts.
                    if (!TextUtils.isEmpty(schoolItem.iconUrl) &&
                            !schoolItem.getIconUrl(context).equals(holder.title)) {
                        holder.iconView.setImageDrawable(null);
                        holder.iconView.setBackground(null);
                        ImageLoader.cancel(holder.avatarTarget);
                        ImageLoader.load(new ImageContext(context))
                                .url(schoolItem.getIconUrl(context))
                                .into(holder.avatarTarget).start(context);
                        // Recording the URL lets a rebind of the same space skip the reload.
                        holder.title = schoolItem.getIconUrl(context);

                    }
                }
                // The bound space is kept on the holder, which both click targets reach through
                // their tags.
                holder.space = schoolItem;
                break;
            case 1: // SEPARATOR
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.space_list_divider, parent, false);
                }
                SpaceListItem item = (SpaceListItem) getItem(position);
                TextView tv = ((TextView) convertView.findViewById(R.id.space_list_item_title));
                // Dividers without a name get the shorter height. The height is written to the
                // layout params, then the view is invalidated.
                if (TextUtils.isEmpty(item.name)) {
                    tv.setText("");
                    tv.getLayoutParams().height = dividerHeightNoText;
                } else {
                    tv.setText(item.name);
                    tv.getLayoutParams().height = dividerHeightText;
                }
                tv.invalidate();

                break;
            case 2: // FIRST DIVIDER
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.space_list_divider_first, parent, false);
                }
                // The first divider row has nothing to bind.
                break;
            case 3: // MAP
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.space_list_map, parent, false);
                }

                String url = (String) getItem(position);
                // Before setMapUrl is called on this adapter, the URL last saved under
                // pref_map_url is used, so a new adapter can show the map at once.
                if (url == null) {
                    url = prefs.getString("pref_map_url", null);
                }

                ImageView mapView = ((ImageView) convertView.findViewById(R.id.space_list_map_view));
                // With no URL the row collapses to zero height rather than being removed, so
                // position 0 still belongs to the map.
                if (!TextUtils.isEmpty(url)) {
                    convertView.getLayoutParams().height = mapHeight;
                    ImageLoader.load(url).into(mapView);
                } else {
                    convertView.getLayoutParams().height = 0;
                    mapView.invalidate();
                }

                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void setMapUrl(String url) {
        // apply writes to disk in the background, and mapUrl is set in memory, so the redraw
        // triggered by notifyDataSetChanged sees the new value at once.
        prefs.edit().putString("pref_map_url", url).apply();
        mapUrl = url;
        notifyDataSetChanged();
    }

    public boolean isShortDivider(int pos) {
        // Always false here, so every space row gets the long divider with no left margin.
        return false;
    }
}
