/*
 * Shows countries in an ArrayAdapter. The main view is only the country's flag image, loaded by
 * URL with Glide, while each drop-down row shows the flag and the country name. Both methods reuse
 * convertView when one is given and otherwise inflate their own layout.
 */
package ly.secret.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ly.secret.android.R;
import ly.secret.android.model.Country;

public class CountryAdapter  extends ArrayAdapter<Country> {

    Context context;
    LayoutInflater inflater;
    /**
     * The same list given to ArrayAdapter. getDropDownView indexes it directly, while getView goes
     * through getItem.
     */
    ArrayList<Country> countries = null;

    public CountryAdapter(Context context, int resource, ArrayList<Country> objects) {
        super(context, resource, objects);

        this.context = context;
        this.countries = objects;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country country = getItem(position);
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, so the layout's root layout params are not applied to
            // this view.
            view = inflater.inflate(R.layout.country_item_image, null);
        }

        ImageView iv = (ImageView) view.findViewById(R.id.flag_image);

        Glide.with(getContext()).load(country.getFlagUrl()).into(iv);

        return view;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.country_item, parent, false);
        }
        Country country = countries.get(position);
        // A null entry leaves a reused row showing whatever it held before. The flag and name are
        // each set only if the layout contains that view.
        if(country!=null) {
            // Flag and name are filled in only where the layout has those views
            ImageView iv = (ImageView) convertView.findViewById(R.id.flag_image_item);
            TextView tv = (TextView) convertView.findViewById(R.id.country_name_item);
            if(iv!=null) {
                Glide.with(getContext()).load(country.getFlagUrl()).into(iv);
            }
            if(tv!=null) {
                tv.setText(country.getCountryName());
            }
        }
        return convertView;
    }
}
