/*
 * Collects the verification code sent to a phone number and submits it once the field holds four
 * characters. onCreate reads the phone number, source and login flag from the launching intent and
 * raises the keyboard. afterTextChanged sends the code through mAppController and shows progress.
 * The nested SessionListener then either resets the stored contact hash and starts a contact sync
 * on status 200, or shows an error toast and empties the field. onSyncComplete returns RESULT_OK
 * and, in the login flow, opens MainActivity. The preference keys owned by
 * PhoenixPhoneVerifyActivity mark a verification in progress; this screen sets the phone-call flag
 * and removes both keys on success or when the user backs out.
 */
package ly.secret.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.utils.KeyboardUtils;

import app.ui.ApiResponseListener;
import app.ui.BackspaceEditText;
import app.ui.LocalizedStrings;
import app.ui.Logger;
import app.ui.TabSelection;
import app.ui.TitleBarController;

public class PhoenixPhoneEnterCodeActivity extends AbstractSecretActivity
        implements View.OnClickListener, TextWatcher, BackspaceEditText.OnBackspaceListener, TitleBarController {

    /**
     * EXTRA_SOURCE and EXTRA_LOGIN hold the same strings as PhoenixPhoneVerifyActivity's keys of
     * the same names, so extras written with either constant are read here.
     */
    public static final String EXTRA_PHONE_NUMBER = "e_phone_number";
    public static final String EXTRA_PHONE_CALL = "e_phone_call";
    public static final String EXTRA_SOURCE = "e_source";
    public static final String EXTRA_LOGIN = "e_login";
    /**
     * PhoenixPhoneVerifyActivity starts this screen with this request code and matches it in its
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PHONE_VERIFICATION_ENTRY = 9921322;

    private View mProgress;
    private View mBack;
    private BackspaceEditText mCode1;

    /** Whether you just logged in or just signed up at the previous screen */
    private boolean mLogin;

    private String mPhone;
    private String mSource;
    /**
     * afterTextChanged submits the code when the text reaches exactly this many characters.
     */
    private static final int CODE_LENGTH = 4;

    /**
     * True only while clear() empties the field, so the afterTextChanged call that setText("")
     * triggers is ignored.
     */
    private boolean mClearing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_phone_enter);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no phone number to verify, so creation stops here rather than
        // sending a null number later.
        if (bundle == null) {
            throw new IllegalStateException("Called PhoenixPhoneEnterCodeActivity with empty " +
                                                    "extras, need a phone number");
        }

        // Installs the nested SessionListener, whose callbacks handle the verify result and the
        // contact sync that follows it.
        mAppSessionListener = new SessionListener();
        mPhone = bundle.getString(EXTRA_PHONE_NUMBER);

        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mProgress = findViewById(R.id.progress);

        View callMeMaybe = findViewById(R.id.call_me_maybe);
        callMeMaybe.setOnClickListener(this);

        mCode1 = (BackspaceEditText) findViewById(R.id.code_1);
        mCode1.addTextChangedListener(this);
        mCode1.setBackspaceListener(this);

        mCode1.setFocusableInTouchMode(true);

        // When the code is coming by phone call, the instructions switch to the call wording with
        // the number filled in, matching what the call_me_maybe click sets.
        if (bundle.getBoolean(EXTRA_PHONE_CALL, false)) {
            TextView messageIntructions = (TextView) findViewById(R.id.message_instructions);
            messageIntructions.setText(LocalizedStrings.getInstance(this)
                    .getFormattedString(R.string.verify_please_enter_four_digits_call, mPhone));
        }

        String source = null;

        Intent intent = getIntent();
        if (intent != null) {
            // The extras are read again; EXTRA_SOURCE from the verify screen has the same value
            // "e_source" as this class's key. mLogin stays false if the extra is absent.
            bundle = intent.getExtras();
            if (bundle != null) {
                source = bundle.getString(PhoenixPhoneVerifyActivity.EXTRA_SOURCE);
                mLogin = bundle.getBoolean(EXTRA_LOGIN);
            }
        }
        // The load is tracked with the source, which is null when no source extra was passed.
        mMixPanel.trackStringProperty("Enter Code Loaded", "Source", source);
        mSource = source;

        mCode1.requestFocus();
        KeyboardUtils.showKeyboard(mCode1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            // Switching to a call updates the instructions and hides the option. It stores the
            // call flag, which PhoenixPhoneVerifyActivity.onResume passes on when it reopens this
            // screen, and then asks the controller to place the call.
            case R.id.call_me_maybe:
                TextView messageIntructions = (TextView) findViewById(R.id.message_instructions);
                messageIntructions.setText(LocalizedStrings.getInstance(this)
                        .getFormattedString(R.string.verify_please_enter_four_digits_call, mPhone));

                // hide the 'call me instead'
                v.setVisibility(View.GONE);

                // set a state when we're calling
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                edit.putBoolean(PhoenixPhoneVerifyActivity.PREF_STATE_USING_PHONE_CALL, true).apply();

                mAppController.requestCall(mPhone, mSource);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignore...
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignore...
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mClearing) {
            return;
        }
        // For example, "123" does nothing; the fourth digit makes "1234", which disables the field
        // so it cannot be edited mid-request, hides the keyboard, sends the code with phone and
        // source, and shows progress. A failed request re-enables the field through clear().
        if (mCode1.getText().length() == CODE_LENGTH) {
            mCode1.setEnabled(false);
            KeyboardUtils.hideKeyboard(mCode1);
            mAppController.verifyCode(mPhone, mCode1.getText().toString(), mSource);
            showProgress(true);
        }
    }

    @Override
    public void onBackspaceDispatched(int keyCode, int fieldNumber) {
        // Ignore
    }

    @Override
    public void onBackPressed() {
        // Removing the mid-verification markers keeps PhoenixPhoneVerifyActivity.onResume from
        // reopening this screen at once; the caller then receives RESULT_CANCELED.
        clearSavedState();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The TitleBarController callbacks this screen does not use are left as no-ops.
     */
    @Override
    public void onTabSelected(TabSelection.Tab tab) {
        // ignore
    }

    @Override
    public void scrollToTop() {
        // ignore
    }

    @Override
    public void titleBarBackPressed() {
        // The title bar back button takes the same cancel path as the hardware back key.
        onBackPressed();
    }

    public void onOptionsMenuPressed() {
        // ignore
    }

    @Override
    public void onTopRightClicked() {
        // ignore
    }

    @Override
    public void resetScrollAway() {
        // ignore
    }

    @Override
    public void onDismissClicked() {
        // ignore
    }

    @Override
    public void onStartChatClicked() {
        // ignore
    }

    @Override
    public String getCurrentSpaceId() {
        // ignore
        return null;
    }

    /** Enable the progress meter in the middle*/
    private void showProgress(boolean flag) {
        if (flag) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * setText("") fires afterTextChanged, so callers must set mClearing first, as clear() does.
     */
    private void resetThisEditText(BackspaceEditText et) {
        et.setEnabled(true);
        et.setText("");
        et.requestFocus();
    }

    private void clear() {
        // TextWatcher callbacks run synchronously inside setText, so setting the flag before the
        // reset and clearing it afterwards covers exactly that one callback.
        mClearing = true;

        resetThisEditText(mCode1);
        KeyboardUtils.showKeyboard(mCode1);

        mClearing = false;
    }

    /**
     * Receives the verify result and the completion of the contact sync it triggers.
     */
    class SessionListener extends ApiResponseListener {

        @Override
        @SuppressLint("CommitPrefEdits")
        public void onApiResult(int statusCode, String err) {
            // On 200 the code was accepted. The progress indicator stays visible until
            // onSyncComplete finishes the screen.
            if (statusCode == 200) {
                clearSavedState();

                // re-sync contacts
                mPrefs.edit().putString("ALL_CONTACTS_HASH", null).commit();

                mAppController.syncContacts();
            } else {
                // On failure the progress is hidden and a centered toast shows the server's
                // message, or a generic error when err is null or empty. clear() then lets the
                // user type the code again.
                showProgress(false);
                if (TextUtils.isEmpty(err)) {
                    // empty err isn't a useful message, so show a generic one
                    Toast toast = Toast.makeText(
                            PhoenixPhoneEnterCodeActivity.this,
                            R.string.api_error_50x, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast
                            .makeText(PhoenixPhoneEnterCodeActivity.this, err, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                clear();
            }
        }

        @Override
        public void onSyncComplete(int statusCode, String str) {
            // Runs whatever statusCode the sync returned. For example, when mLogin is true,
            // MainActivity is started and then this screen closes with RESULT_OK.
            Logger.logDebug("s", "on sync contacts complete");
            showProgress(false);
            setResult(RESULT_OK);
            if (mLogin) {
                Intent intent = new Intent(PhoenixPhoneEnterCodeActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    private void clearSavedState() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.remove(PhoenixPhoneVerifyActivity.PREF_STATE_MID_VERIFICATION);
        // Both removals go through one editor, so the apply() chained on the second remove writes
        // both.
        edit.remove(PhoenixPhoneVerifyActivity.PREF_STATE_USING_PHONE_CALL).apply();
    }
}
