/*
 * Login form for an email or phone number plus password, with a country spinner that sets the
 * +code prefix for phone input and a Facebook button. onCreateView pre-fills the field from device
 * account emails or the device's number, wires the anonymous listeners and loads the countries.
 * onResume and onPause add and remove a login listener on the shared AppController. submitLogin
 * checks the input and normalizes phone numbers, and when a network is available it calls logIn.
 * The results come back through StartLoginFragment$LoginListener, which updates the
 * package-visible views and fields.
 */
package ly.secret.android.ui.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Set;

import ly.secret.android.R;
import ly.secret.android.adapters.CountryAdapter;
import ly.secret.android.model.ClientLocation;
import ly.secret.android.ui.BaseFragment;
import ly.secret.android.ui.widget.AdvancedAutoCompleteTextView;
import ly.secret.android.ui.widget.AdvancedTextView;
import ly.secret.android.ui.widget.CustomDialogFragment;
import ly.secret.android.utils.DialogUtils;
import ly.secret.android.utils.KeyboardUtils;
import ly.secret.android.utils.LocManager;
import ly.secret.android.utils.LocalizationUtil;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.SLYPhoneUtil;
import ly.secret.android.utils.Util;

import app.ui.AppController;
import app.ui.PhoneUtils;

public class StartLoginFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Package-visible, as are the views below, so that the anonymous listeners and LoginListener
     * can update them.
     */
    Spinner countrySpinner;
    MixPanel analytics;
    AdvancedAutoCompleteTextView phoneField;
    private AdvancedAutoCompleteTextView passwordField;
    Button loginButton;
    /**
     * The +code prefix with a trailing space, or null for country code 1; set by
     * updateCountryCode.
     */
    String countryCode;
    AdvancedTextView countryCodeView;
    ProgressBar progressBar;
    /**
     * Shared controller through which the logIn and fetchStream calls go.
     */
    AppController appController;

    private StartLoginFragment$LoginListener loginListener;
    private Button facebookButton;
    private ProgressBar facebookProgress;
    private String facebookButtonText;
    /**
     * The hosting activity, cast in onAttach; attaching to an activity that does not implement the
     * interface throws ClassCastException.
     */
    private StartActivityEventListener activityListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityListener = (StartActivityEventListener)activity;
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appController = AppController.getInstance(getActivity());
        // Created once here, but registered only between onResume and onPause.
        loginListener = new StartLoginFragment$LoginListener(this);
        analytics = MixPanel.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_start_login, container, false);

        view.setOnTouchListener(new StartLoginFragment$1(this));

        // Grab views
        countryCodeView = (AdvancedTextView)view.findViewById(R.id.fragment_login_country_code);
        countrySpinner = (Spinner)view.findViewById(R.id.fragment_country_spinner);
        phoneField = (AdvancedAutoCompleteTextView)view.findViewById(R.id.fragment_login_phone_field);
        countryCodeView = (AdvancedTextView)view.findViewById(R.id.fragment_login_country_code);
        passwordField = (AdvancedAutoCompleteTextView)view.findViewById(R.id.fragment_login_password_field);

        AdvancedTextView forgotPasswordButton = (AdvancedTextView)view.findViewById(R.id.fragment_login_forgot_password_button);
        forgotPasswordButton.setOnClickListener(this);

        // With one account email, that email fills the field. With several, the first one the set
        // yields fills it and all of them are offered in a dropdown. In both cases the prefix is
        // hidden because the input is an email.
        Set<String> emails = Util.getAccountEmails(activity);
        if (emails != null
                && emails.size() == 1) {
            countryCodeView.setVisibility(View.GONE);
            phoneField.setText(emails.iterator().next());
        } else if (emails != null && emails.size() > 1) {
            String[] emailsArray = emails.toArray(new String[emails.size()]);
            phoneField.setText(emails.iterator().next());

            ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_dropdown_item_1line, emailsArray);
            phoneField.setAdapter(emailAdapter);
            countryCodeView.setVisibility(View.GONE);
        }

        // Only a field that is still empty falls back to the device's phone number.
        if (TextUtils.isEmpty(phoneField.getText())) {
            String phone = PhoneUtils.getDevicePhoneNumber(activity);
            if (phone != null && phone.length() > 0) {
                phoneField.setText(phone);
            }
        }

        phoneField.requestFocus();

        passwordField.setOnEditorActionListener(new StartLoginFragment$2(this));

        loginButton = (Button)view.findViewById(R.id.fragment_login_login_button);
        loginButton.setOnClickListener(this);

        // The adapter starts empty; refreshCountries fills it and selects the current country
        // index.
        countryAdapter = new CountryAdapter(getActivity(),R.layout.country_list_item, new ArrayList<>());
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(this);
        refreshCountries();

        // set country code to be visible on input
        phoneField.addTextChangedListener(new StartLoginFragment$3(this));

        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

        facebookButton = (Button)view.findViewById(R.id.fragment_login_facebook_button);
        facebookButton.setOnClickListener(this);
        // Saved so that onFacebookConnectFinished can restore the label cleared when the button is
        // tapped.
        facebookButtonText = facebookButton.getText().toString();

        facebookProgress = (ProgressBar)view.findViewById(R.id.fragment_login_facebook_progress);
        facebookProgress.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MixPanel.getInstance(getActivity()).logEvent("Login Loaded");

        if (loginListener != null)
            appController.addListener(loginListener);
    }

    @Override
    public void onPause() {
        if (loginListener != null)
            appController.removeListener(loginListener);

        super.onPause();
    }


    private CountryAdapter countryAdapter;

    private void updateCountryCode() {
        // Example: a current country of de becomes region DE and country code 49, giving
        // countryCode "+49 "; US gives 1, which clears the prefix.
        String loc = LocalizationUtil.getInstance(getActivity()).getCurrentCountry().getCountryCode().toUpperCase();
        // This PhoneNumber only carries the code that is read back two lines below.
        Phonenumber.PhoneNumber exampleNumber = new Phonenumber.PhoneNumber();
        exampleNumber.setRawInput("");
        exampleNumber.setCountryCode(PhoneNumberUtil.getInstance().getCountryCodeForRegion(loc));
        int countryCodeInt = exampleNumber.getCountryCode();
        if (countryCodeInt != 1) { // no cc for US/CA
            countryCode = String.format("+%d ", countryCodeInt);
            countryCodeView.setText(countryCode);
            countryCodeView.setVisibility(View.VISIBLE);
        } else {
            countryCode = null;
            countryCodeView.setText("");
            countryCodeView.setVisibility(View.GONE);
        }
    }

    private void refreshCountries() {
        if (countryAdapter != null && countrySpinner != null) {
            // Cleared before addAll so that repeated calls do not duplicate the list.
            countryAdapter.clear();
            countryAdapter.addAll(LocalizationUtil.getInstance(getActivity()).getCountries());
            countrySpinner.setVisibility(View.VISIBLE);
            countrySpinner.setSelection(LocalizationUtil.getInstance(getActivity()).getCurrentCountryIndex());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
                               long arg3) {
        // spinner onSelectedItem
        LocalizationUtil.getInstance(getActivity()).setCurrentCountry(pos);
        updateCountryCode();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    public void submitLogin() {
        String phone = phoneField.getText().toString();
        String password = passwordField.getText().toString();

        // Empty input, then input that is neither an email nor a phone number, then a password
        // under 4 characters each show a dialog and stop before any request.
        if (phone.length() == 0 ) {
            DialogUtils.showChoiceDialog(getActivity(), R.string.negative_login_title, R.string.negative_login_message);
            return;
        }

        if (!SLYPhoneUtil.isValidEmail(phone) && !SLYPhoneUtil.isValidPhoneNumber(phone)) {
            DialogUtils.showChoiceDialog(getActivity(), R.string.negative_login_title, R.string.negative_login_message);
            return;
        }

        if (password.length() == 0 || password.length() < 4) {
            DialogUtils.showChoiceDialog(getActivity(), R.string.negative_login_title, R.string.negative_login_password_message);
            return;
        }

        // Only phone numbers are normalized: every character but digits and + is dropped before
        // formatPhoneNumber, so (415) 555-0100 becomes 4155550100.
        if (SLYPhoneUtil.isValidPhoneNumber(phone)) {
            phone = phone.replaceAll("[^0-9\\+]", "");
            phone = SLYPhoneUtil.formatPhoneNumber(phone, getActivity());
        }

        attemptLogin(phone, password);
    }

    private void showNetworkError() {
        Activity activity = getActivity();
        FragmentManager fragmentManager = activity.getFragmentManager();
        CustomDialogFragment frag = CustomDialogFragment.newInstanceFromResources(activity, R.string.network_error_title, R.string.network_error_wifi);
        frag.show(fragmentManager, "dialog");
    }

    private void attemptLogin(String phone, String password) {
        Activity activity = getActivity();
        // Without a network only the error dialog shows, and the button and progress bar stay as
        // they were.
        if (!Util.isNetworkAvailable(activity)) {
            showNetworkError();
            return;
        } else {
            // Clearing the label and showing progress mark the request as in flight; LoginListener
            // restores them on a failed result.
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setText("");
            analytics.logEvent("Login Pressed");
            // Location, phone info and language go to logIn along with the credentials.
            ClientLocation loc = LocManager.getInstance(activity).getClientLocation(true);
            String updated = SLYPhoneUtil.getPhoneInfo(activity);
            String language = LocalizationUtil.getInstance(activity).getLanguage();
            appController.logIn(phone, password, loc, language, updated);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_forgot_password_button:
                //forgot password
                openSignupEmail();
                break;
            case R.id.fragment_login_login_button:
                // Login
                KeyboardUtils.hideKeyboard(v);
                submitLogin();
                break;
            case R.id.fragment_login_facebook_button:
                MixPanel.getInstance(getActivity()).logEvent("Logged In via Facebook");
                // The label stays cleared and progress stays shown until onFacebookConnectFinished
                // restores them.
                facebookButton.setText("");
                facebookProgress.setVisibility(View.VISIBLE);
                // The string login becomes the source that onFacebookLogin passes to the login
                // listener.
                activityListener.onFacebookLogin("login");
                break;
            default:
        }
    }



    @Override
    public  void onFacebookConnectFinished() {
        facebookButton.setText(facebookButtonText);
        facebookProgress.setVisibility(View.GONE);

    }

    private void openSignupEmail() {
        final StartSignupEmailFragment signUpFragment = new StartSignupEmailFragment();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Only enter and exit animations are given, so popping back uses none.
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fragment_container, signUpFragment, "frag_s_email");
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Called by LoginListener for a 200 result on a new device.
     */
    final void showNewDevicePrompt(String title, String message) {
        final Activity activity = getActivity();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Yes and no store pref_sync_contacts through the $4 and $5 listeners; cancelling the
        // dialog stores nothing.
        builder.setMessage(message).setIcon(R.drawable.ic_launcher).setTitle(title).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new StartLoginFragment$4(this, settings));
        builder.setNegativeButton(android.R.string.no, new StartLoginFragment$5(this, settings));
        final AlertDialog dialog = builder.create();
        // A failure to show the dialog is logged instead of thrown.
        try {
            dialog.show();
        } catch (Exception e) {
            Log.error(Log.TAG, e.getLocalizedMessage());
        }
    }
}
