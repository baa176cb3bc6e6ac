/*
 * Watches the login field's text and strips any whitespace from it. The country code prefix and
 * spinner show only while the text is empty or looks like a phone number, and are hidden
 * otherwise, such as for an email.
 */
package ly.secret.android.ui.splash;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import ly.secret.android.utils.SLYPhoneUtil;

class StartLoginFragment$3 implements TextWatcher {
    final StartLoginFragment fragment;

    StartLoginFragment$3(StartLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // First need to change the white space.
        String str = s.toString().replaceAll("\\s", "");

        // If the strings are not equal. set the new.
        if (!s.toString().equals(str)) {
            // setText fires this watcher again, but the second pass finds no whitespace and so
            // stops there.
            fragment.phoneField.setText(str);
            fragment.phoneField.setSelection(str.length()); // put cursor last
        }

        String text = fragment.phoneField.getText().toString();
        if (SLYPhoneUtil.looksLikePhoneNumber(text) || TextUtils.isEmpty(fragment.phoneField.getText())) {
            // Country Code
            if (!TextUtils.isEmpty(fragment.countryCode)) {
                fragment.countryCodeView.setText(fragment.countryCode);
                fragment.countryCodeView.setVisibility(View.VISIBLE);
            } else {
                fragment.countryCodeView.setVisibility(View.GONE);
                fragment.countryCodeView.setText("");
            }

            fragment.countrySpinner.setVisibility(View.VISIBLE);
        } else {
            // Country Code
            fragment.countryCodeView.setVisibility(View.GONE);
            fragment.countryCodeView.setText("");
            // INVISIBLE keeps the spinner's space in the layout, while GONE drops the prefix's
            // space.
            fragment.countrySpinner.setVisibility(View.INVISIBLE);
        }
    }
}
