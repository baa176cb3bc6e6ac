/*
 * Derives a country's display name, calling code and flag image URL from a country code once, in
 * the constructor; the getters only return those stored values.
 */
package ly.secret.android.model;

import java.util.Locale;

import app.ui.PhoneUtils;

public class Country {
  private String mCountryCode;
  private String mCountryName;
  private String mCallingCode;
  private String mFlagNameUrl;
  private Locale mLocale;

  public Country(String countryCode) {
    mCountryCode = countryCode;
    getCountryLocaleData();

    mFlagNameUrl = "https://cdn.example/_/in/" +
      mCountryCode.toUpperCase() + ".png";
  }

  /**
   * The display name comes from a country-only Locale in the default locale; a null code makes the
   * Locale constructor throw.
   */
  private void getCountryLocaleData() {
    mLocale = new Locale("", mCountryCode);
    mCountryName = mLocale.getDisplayCountry();
    mCallingCode = PhoneUtils.getCallingCode(mCountryCode);
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public String getCountryName() {
    return mCountryName;
  }

  /**
   * For example, a name of France and calling code 33 give France (+33).
   */
  public String getCountryNameAndCallingCode() {
    return mCountryName + " (+" + mCallingCode + ")";
  }

  public String getFlagUrl() {
    return mFlagNameUrl;
  }

  public String getCallingCode() {
    return mCallingCode;
  }
}
