/*
 * Singleton holding the list of selectable countries and the one that matches the device region
 * from PhoneUtils.getRegion. The constructor starts with an empty list, so no country matches
 * until setCountries or addDefaultCountry fills it. setCurrentCountry writes the user's choice
 * back through PhoneUtils.setRegion. getLanguage reports the forced debug language when that is
 * enabled, and otherwise the language of the configured locale.
 */
package ly.secret.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import app.ui.PhoneUtils;
import ly.secret.android.model.Country;

public class LocalizationUtil {

    private static LocalizationUtil instance;

    private ArrayList<Country> countries;
    private Country currentCountry;
    /**
     * Read only by addDefaultCountry.
     */
    private String defaultCountryCode = "us";
    private String currentCountryCode;

    private Context context;

    private TelephonyManager telephonyManager;

    public static LocalizationUtil getInstance(Context pContext) {
        if (instance == null) {
            instance = new LocalizationUtil(pContext);
        }
        return instance;
    }

    private LocalizationUtil(Context pContext) {
        this.context = pContext;
        countries = new ArrayList<Country>();
       telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        updateCurrentCountry();
    }

    /**
     * Appends rather than replaces, so a second call adds a second us entry. It leaves
     * currentCountryCode unchanged.
     */
    public void addDefaultCountry() {
        currentCountry = new Country(defaultCountryCode);
        countries.add(currentCountry);
    }

    /**
     * Replaces the list and matches the region again. If nothing matches, currentCountry is cleared.
     */
    public void setCountries(String[] pCountries) {
        countries.clear();
        currentCountry = null;
        currentCountryCode = null;
        for (String cc : pCountries) {
            countries.add(new Country(cc));
        }
        updateCurrentCountry();
    }

    public void updateCurrentCountry() {

        String isoCode = PhoneUtils.getRegion(this.context);

        // The loop does not break, so with duplicate codes the last match wins. Matching ignores
        // case, so US matches us. If nothing matches, the earlier values are kept.
        for (Country c : countries) {
            if (c.getCountryCode().equalsIgnoreCase(isoCode)) {
                currentCountryCode = isoCode;
                currentCountry = c;
            }
        }
    }

    /**
     * Returns 0 while no code has been matched or chosen, which is the same as the first entry's
     * index.
     */
    public int getCurrentCountryIndex() {
        int retValue = 0;
        if (currentCountryCode != null && countries != null) {
            retValue = countries.indexOf(currentCountry);
        }

        return retValue;
    }

    /**
     * The index must be within countries. The region is persisted and currentCountryCode is
     * updated.
     */
    public void setCurrentCountry(int index) {
        currentCountry = countries.get(index);
        currentCountryCode = currentCountry.getCountryCode();
        PhoneUtils.setRegion(context, currentCountry.getCountryCode());
    }

    public Country getCurrentCountry() {
        return currentCountry;
    }

    /**
     * Returns the live list, so changes made by a caller shift the indexes that
     * getCurrentCountryIndex and setCurrentCountry use.
     */
    public ArrayList<Country> getCountries() {
        return this.countries;
    }

    public String getLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean("lang_debug_enabled", false)) {
            return prefs.getString("lang_debug", "en");
        } else {
            return context.getResources().getConfiguration().locale.getLanguage();
        }

    }

}
