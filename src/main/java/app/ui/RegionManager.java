/*
 * Keeps the list of selectable countries, tracks which one is current, and reports the app's
 * language. The list starts empty; loadCountries seeds it with the locale's country, and
 * setCountries replaces it with the given codes. updateCurrentCountry matches the effective region
 * from PhoneUtils.getRegion against the list, and setCurrentIndex saves the chosen country through
 * PhoneUtils.setRegion, so both classes read one stored preference.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;

import ly.secret.android.model.Country;

public class RegionManager {
    private static RegionManager sInstance;
    private Context context;

    private ArrayList<Country> countries;
    private Country currentCountry;
    private String countryCode;
    private String deviceRegion;
    private TelephonyManager telephonyManager;

    public static RegionManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new RegionManager(context);

        return sInstance;
    }

    private RegionManager(Context context) {
        this.context = context;
        this.countries = new ArrayList<Country>();
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // The locale gives an upper-case code such as "US", while PhoneUtils stores lower case;
        // matching uses equalsIgnoreCase for that reason.
        this.deviceRegion = Locale.getDefault().getCountry();

        // The list is still empty here, so the current country stays null until loadCountries or
        // setCountries fills it.
        updateCurrentCountry();
    }

    public void addCurrentCountry() {
        this.currentCountry = new Country(this.deviceRegion);
        this.countries.add(this.currentCountry);
    }

    /**
     * Makes sure there is a country to choose: until the server's list arrives (setCountries), the
     * device's own region stands alone.
     */
    public void loadCountries() {
        if (countries.isEmpty())
            addCurrentCountry();
    }

    public void setCountries(String[] countryCodes) {
        countries.clear();

        if (countryCodes != null) {
            for (String cc : countryCodes)
                countries.add(new Country(cc));
        }

        updateCurrentCountry();
    }

    public void updateCurrentCountry() {
        String regionCode = PhoneUtils.getRegion(this.context);

        // There is no break, so with repeated codes the last match wins; with no match, the
        // previous current country and code are kept.
        for (Country c : this.countries) {
            if (c.getCountryCode().equalsIgnoreCase(regionCode)) {
                this.countryCode = regionCode;
                this.currentCountry = c;
            }
        }
    }

    /**
     * Returns 0 until a country has been matched or chosen.
     */
    public int getCurrentIndex() {
        if (countryCode == null || countries == null)
            return 0;

        return countries.indexOf(currentCountry);
    }

    public void setCurrentIndex(int index) {
        if (countries.size() == 0)
            return;

        // Clamps to the last entry: with 3 countries, index 7 becomes 2.
        if (index > countries.size() - 1)
            index = countries.size() - 1;

        this.currentCountry = countries.get(index);
        this.countryCode = currentCountry.getCountryCode();
        PhoneUtils.setRegion(this.context, currentCountry.getCountryCode());
    }

    public Country getCurrentCountry() {
        return this.currentCountry;
    }

    public ArrayList<Country> getCountries() { return this.countries; }

    public String getLanguage() {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(this.context);

        // A debug preference can force the language; otherwise the configuration locale's language
        // is used, for example "pt".
        if (pm.getBoolean("lang_debug_enabled", false)) {
            return pm.getString("lang_debug", "en");
        } else {
            return this.context.getResources().getConfiguration().locale.getLanguage();
        }
    }
}
