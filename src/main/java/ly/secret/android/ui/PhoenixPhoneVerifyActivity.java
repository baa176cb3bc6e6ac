/*
 * Collects a phone number with a country picker, asks the server to send a verification code, and
 * hands off to PhoenixPhoneEnterCodeActivity. onCreate fills the country spinner from
 * RegionManager and shows the dialing prefix computed with libphonenumber. The Next button stores
 * the typed number under PREF_STATE_MID_VERIFICATION and calls requestVerification; the nested
 * SessionListener opens the code screen on status 200. Default shared preferences carry the source
 * across pause and resume, and a stored mid-verification number makes onResume reopen the code
 * screen directly. When the code screen returns RESULT_OK, this screen also finishes with
 * RESULT_OK.
 */
package ly.secret.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

import ly.secret.android.R;
import ly.secret.android.adapters.CountryAdapter;
import ly.secret.android.utils.KeyboardUtils;

import app.ui.ApiResponseListener;
import app.ui.RegionManager;
import app.ui.ChatUtils;

public class PhoenixPhoneVerifyActivity extends AbstractSecretActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public static final int REQUEST_CODE_PHONE_VERIFICATION = 9921321;
    /**
     * PREF_STATE_SOURCE is written in onPause and preferred in onResume.
     * PREF_STATE_MID_VERIFICATION holds the number being verified; it is set on Next and removed
     * on a failed code request or by the code screen. PREF_STATE_USING_PHONE_CALL is set when the
     * code comes by call.
     */
    public static final String PREF_STATE_SOURCE = "state_source";
    public static final String PREF_STATE_MID_VERIFICATION = "state_mid_verification";
    public static final String PREF_STATE_USING_PHONE_CALL = "state_mid_verification_call";

    /**
     * These hold the same strings as PhoenixPhoneEnterCodeActivity's keys of the same names.
     */
    public static final String EXTRA_SOURCE = "e_source";
    public static final String EXTRA_LOGIN = "e_login";

    private EditText mPhoneNumberEdit;
    private View mNext;
    private View mProgress;
    private CountryAdapter mCountryAdapter;
    private Spinner mCountrySpinner;
    private TextView mCountryCode;
    private String mSource;

    /** Whether you just logged in or just signed up at the previous screen */
    private boolean mLogin;

    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_phone_verification);

        // The countries must be loaded before setCountryList and prefillCountryCode read them
        // below.
        RegionManager.getInstance(this).loadCountries();

        mAppSessionListener = new SessionListener();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        mPhoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit);
        mPhoneNumberEdit.requestFocus();

        mNext = findViewById(R.id.next);
        mNext.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        mProgress = findViewById(R.id.progress);

        mCountryCode = (TextView) findViewById(R.id.selected_country_code);
        mCountryCode.setOnClickListener(this);

        mCountrySpinner = (Spinner) findViewById(R.id.country_spinner);

        // The adapter starts with an empty list and is filled by setCountryList.
        mCountryAdapter = new CountryAdapter(PhoenixPhoneVerifyActivity.this,
                R.layout.country_spinner_item, new ArrayList<>());
        mCountrySpinner.setAdapter(mCountryAdapter);
        mCountrySpinner.setOnItemSelectedListener(this);
        // The list and its selection are set before the prefix is shown, so the prefix matches the
        // selected country from the start.
        setCountryList();
        prefillCountryCode();

        View dontDoMeNow = findViewById(R.id.do_me_later);
        dontDoMeNow.setOnClickListener(this);

        ImageView dropdown = (ImageView) findViewById(R.id.chevron);
        // SRC_ATOP tints the chevron's drawable with the theme color while keeping its shape.
        dropdown.getDrawable().setColorFilter(getResources().getColor(R.color.secret_6),
                PorterDuff.Mode.SRC_ATOP);
        // Tapping the chevron or the prefix text opens the spinner in onClick.
        dropdown.setOnClickListener(this);

        mPhoneNumberEdit.requestFocus();

        String source = null;
        boolean login = false;

        // Source stays null and login stays false when the intent carries no extras.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                source = bundle.getString(EXTRA_SOURCE);
                login = bundle.getBoolean(EXTRA_LOGIN);
            }
        }
        mSource = source;
        mLogin = login;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-null source saved by an earlier onPause overrides the intent's. For example, if
        // "Settings" was stored and the activity is recreated without a source extra, mSource
        // becomes "Settings".
        String source = mSource;
        // a stored source replaces the current one
        if (mPrefs.contains(PREF_STATE_SOURCE)) {
            String prevSource = mPrefs.getString(PREF_STATE_SOURCE, null);
            if (prevSource != null) {
                source = prevSource;
                mSource = source;
            }
        }
        mMixPanel.trackStringProperty("Sign Up Loaded", "Source", mSource);

        // resume a verification that was left midway
        String phone = mPrefs.getString(PREF_STATE_MID_VERIFICATION, null);
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(this, PhoenixPhoneEnterCodeActivity.class);
            intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_PHONE_NUMBER, phone);
            intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_PHONE_CALL, mPrefs
                    .getBoolean(PREF_STATE_USING_PHONE_CALL, false));
            intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_SOURCE, mSource);
            startActivityForResult(intent, PhoenixPhoneEnterCodeActivity.REQUEST_CODE_PHONE_VERIFICATION_ENTRY);
        }
    }

    @Override
    protected void onPause() {
        // Saved on every pause so onResume can restore the source. A null mSource passed to
        // putString removes the key.
        mPrefs.edit().putString(PREF_STATE_SOURCE, mSource).apply();
        KeyboardUtils.hideKeyboard(mPhoneNumberEdit);
        super.onPause();
    }

    /**
     * Replaces the adapter's contents with the loaded countries and selects RegionManager's
     * current index. The selection can call onItemSelected, which stores the same index and
     * refreshes the prefix.
     */
    private void setCountryList() {
        if (mCountryAdapter != null && mCountrySpinner != null) {
            mCountryAdapter.clear();
            mCountryAdapter.addAll(RegionManager.getInstance(this).getCountries());
            mCountrySpinner.setVisibility(View.VISIBLE);
            mCountrySpinner.setSelection(RegionManager.getInstance(this).getCurrentIndex());
        }
    }

    private void prefillCountryCode() {
        // The ISO code is upper-cased before lookup. For example, "us" becomes "US",
        // getCountryCodeForRegion returns 1, and the label reads "+1 " with a trailing space.
        // libphonenumber returns 0 for a region it does not know, which gives "+0 ".
        String countryIso = RegionManager.getInstance(this).getCurrentCountry().getCountryCode()
                .toUpperCase();
        Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber();
        number.setRawInput("");
        number.setCountryCode(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso));
        int countryCode = number.getCountryCode();
        mCountryCode.setText(String.format("+%d ", countryCode));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen row becomes RegionManager's current country, and the prefix is recomputed
        // from it.
        RegionManager.getInstance(this).setCurrentIndex(position);
        prefillCountryCode();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //ignore
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancelling returns RESULT_CANCELED. In the login flow, MainActivity is opened before
            // this screen closes.
            case R.id.back:
                mMixPanel.trackStringProperty("Sign Up Cancel", "Source", mSource);
                KeyboardUtils.hideKeyboard(mPhoneNumberEdit);
                setResult(RESULT_CANCELED);
                if (mLogin) {
                    Intent home = new Intent(this, MainActivity.class);
                    startActivity(home);
                }
                finish();
                break;

            case R.id.next:
                // The progress indicator replaces Next until a SessionListener callback hides it.
                // Only the local digits, without the prefix, are stored and sent.
                showProgress(true);
                String number = storeAndGetPhoneNumber();
                mAppController.requestVerification(number, mSource);
                break;

            case R.id.chevron:
            case R.id.selected_country_code:
                mCountrySpinner.performClick();
                break;

            // Skips verification: MainActivity opens and this screen finishes without setResult,
            // so the caller gets the default RESULT_CANCELED.
            case R.id.do_me_later:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the code screen closes this one, passing RESULT_OK upward. A
        // cancelled code screen leaves this screen open so the number can be edited.
        switch (requestCode) {
            case PhoenixPhoneEnterCodeActivity.REQUEST_CODE_PHONE_VERIFICATION_ENTRY:
                switch (resultCode) {
                    case RESULT_OK:
                        KeyboardUtils.hideKeyboard(mPhoneNumberEdit);
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the back view, the hardware back key never opens MainActivity; it only tracks the
        // cancel and falls back to the default behavior.
        mMixPanel.trackStringProperty("Sign Up Cancel", "Source", mSource);
        KeyboardUtils.hideKeyboard(mPhoneNumberEdit);
        super.onBackPressed();
    }

    /**
     * Stored before the request is sent, so a later onResume can reopen the code screen with this
     * raw text, for example "5551234".
     */
    private String storeAndGetPhoneNumber() {
        String number = mPhoneNumberEdit.getText().toString();
        mPrefs.edit().putString(PREF_STATE_MID_VERIFICATION, number).apply();
        return number;
    }

    /**
     * Shows either the progress indicator or Next, never both, so Next cannot be tapped again
     * while a request is pending.
     */
    private void showProgress(boolean flag) {
        if (flag) {
            mProgress.setVisibility(View.VISIBLE);
            mNext.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mNext.setVisibility(View.VISIBLE);
        }
    }

    class SessionListener extends ApiResponseListener {
        @Override
        public void onCodeRequested(int statusCode, String errorMessage) {
            showProgress(false);
            if (statusCode == 200) {
                Intent intent = new Intent(PhoenixPhoneVerifyActivity.this,
                        PhoenixPhoneEnterCodeActivity.class);
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_SOURCE, mSource);
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_LOGIN, mLogin);
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_PHONE_NUMBER,
                        mCountryCode.getText().toString().trim() + mPhoneNumberEdit.getText().toString()
                                .trim());
                startActivityForResult(intent, PhoenixPhoneEnterCodeActivity.REQUEST_CODE_PHONE_VERIFICATION_ENTRY);
            } else {
                mPrefs.edit().remove(PREF_STATE_MID_VERIFICATION).apply();
                ChatUtils.showToast(PhoenixPhoneVerifyActivity.this, errorMessage, Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onCallRequested(int statusCode, String errorMessage) {
            showProgress(false);
            if (statusCode == 200) {
                Intent intent = new Intent(PhoenixPhoneVerifyActivity.this,
                        PhoenixPhoneEnterCodeActivity.class);
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_SOURCE, mSource);
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_LOGIN, mLogin);
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_PHONE_NUMBER,
                        mCountryCode.getText().toString().trim() + mPhoneNumberEdit.getText().toString()
                                .trim());
                intent.putExtra(PhoenixPhoneEnterCodeActivity.EXTRA_PHONE_CALL, true);
                startActivityForResult(intent, PhoenixPhoneEnterCodeActivity.REQUEST_CODE_PHONE_VERIFICATION_ENTRY);
            } else {
                ChatUtils.showToast(PhoenixPhoneVerifyActivity.this, errorMessage, Toast.LENGTH_LONG);
            }
        }
    }
}
