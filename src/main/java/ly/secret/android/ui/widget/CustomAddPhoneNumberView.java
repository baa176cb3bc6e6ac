/*
 * Phone-number input made of a country spinner, a number field and a view showing the dialling
 * prefix. init inflates the children, fills the spinner from LocalizationUtil and selects its
 * current country. Choosing a country stores it in LocalizationUtil and recomputes the prefix,
 * which is shown for any calling code except 1. A text watcher shows the prefix only while the
 * field has text and strips every character that is not a digit, plus sign, parenthesis, hyphen or
 * space. getString returns the field text without the prefix.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

import ly.secret.android.R;
import ly.secret.android.adapters.CountryAdapter;
import ly.secret.android.utils.LocalizationUtil;

public class CustomAddPhoneNumberView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private Context context;
    private Spinner countrySpinner;
    private CountryAdapter countryAdapter;
    AdvancedAutoCompleteTextView numberInput;
    AdvancedTextView prefixView;
    /**
     * Prefix text such as "+44 " for the selected country, or null when its calling code is 1;
     * read by the text watcher.
     */
    String prefix;

    public CustomAddPhoneNumberView(Context context) {
        super(context);
        init(context);
    }

    public CustomAddPhoneNumberView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomAddPhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(2130903108, this, true);

        numberInput = (AdvancedAutoCompleteTextView) view.findViewById(R.id.phone_edittext);
        prefixView = (AdvancedTextView) view.findViewById(R.id.phone_input_prefix);

        this.context = context;
        this.countrySpinner = (Spinner) view.findViewById(R.id.registration_activity_country_spinner);
        this.countryAdapter = new CountryAdapter(
                this.context,
                2130903104,
                new ArrayList<>()
        );

        this.countrySpinner.setAdapter(this.countryAdapter);
        this.countrySpinner.setOnItemSelectedListener(this);

        // Runs after the listener is attached, so the selection it sets can reach onItemSelected
        // and produce the first prefix.
        refreshCountries();

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The prefix is visible only while the field has text and a prefix exists; an
                // empty field or calling code 1 hides and clears it.
                if (numberInput.getText().toString().length() > 0 && prefix != null) {
                    prefixView.setText(prefix);
                    prefixView.setVisibility(View.VISIBLE);
                } else {
                    prefixView.setVisibility(View.GONE);
                    prefixView.setText("");
                }

                String str = numberInput.getText().toString();
                // Matches every character other than digits, plus, parentheses, hyphen and space.
                String filter = "[^0123456789\\+\\(\\)\\- ]";
                String replacedString = str.replaceAll(filter, "");
                // Rewrites only when something was removed; setText fires this watcher again, but
                // that second pass finds nothing to strip, so it stops.
                if (!replacedString.equals(str)) {
                    int cursor = numberInput.getSelectionEnd();
                    // The new cursor is the number of kept characters before the old cursor: in
                    // "12a3" with the cursor after "a" (3), "12a" filters to "12", so it lands at
                    // 2; a negative selection end puts it at the end.
                    int newCursor = cursor < 0 ? replacedString.length()
                            : str.substring(0, cursor).replaceAll(filter, "").length();
                    numberInput.setText(replacedString);
                    numberInput.setSelection(newCursor);
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position goes straight to LocalizationUtil, so the spinner order must match
        // getCountries.
        LocalizationUtil.getInstance(this.context).setCurrentCountry(position);
        updatePrefix();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void updatePrefix() {
        final String currentCountryPrefix = LocalizationUtil.getInstance(this.context)
                .getCurrentCountry()
                .getCountryCode()
                .toUpperCase();

        // Only the calling code set on this object is used; for example, region "GB" gives 44 and
        // the prefix "+44 ".
        Phonenumber.PhoneNumber example= new Phonenumber.PhoneNumber();
        example.setExtension("");
        example.setCountryCode(PhoneNumberUtil.getInstance().getCountryCodeForRegion(currentCountryPrefix));
        int countryCode = example.getCountryCode();

        // Code 1 sets prefix to null, so the text watcher keeps the prefix hidden as well.
        if (countryCode != 1) {

            prefix = String.format("+%d ", countryCode);
            prefixView.setText(prefix);
            prefixView.setVisibility(View.VISIBLE);
        } else {
            prefix = null;
            prefixView.setText("");
            prefixView.setVisibility(View.GONE);
        }
    }

    private void refreshCountries() {
        // Does nothing if either view is missing; otherwise it replaces the adapter contents,
        // shows the spinner and selects the current country.
        if (this.countryAdapter != null && this.countrySpinner != null) {

            this.countryAdapter.clear();
            this.countryAdapter.addAll(
                    LocalizationUtil.getInstance(this.context).getCountries()
            );

            this.countrySpinner.setVisibility(View.VISIBLE);
            this.countrySpinner.setSelection(
                    LocalizationUtil.getInstance(this.context).getCurrentCountryIndex()
            );
        }
    }

    /**
     * Returns only the filtered text the user typed; the prefix shown beside it is not included.
     */
    public String getString() {
        return numberInput.getText().toString();
    }
}
