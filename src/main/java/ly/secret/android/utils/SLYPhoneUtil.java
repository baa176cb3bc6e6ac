package ly.secret.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

import app.ui.PhoneUtils;

/**
 * The older phone helpers that app.ui.PhoneUtils lacks (getRegion, setRegion and
 * getDevicePhoneNumber are PhoneUtils' own).
 */
public class SLYPhoneUtil {
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\A[0-9\\-\\(\\)\\+\\s]+\\z");

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(CharSequence phone) {
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isValidPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /**
     * Digits, spaces, '+', '-' and brackets only.
     */
    public static boolean looksLikePhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE_PATTERN.matcher(text).matches();
    }

    /**
     * The number in international form for the current region, or null.
     */
    public static String formatPhoneNumber(String phone, Context context) {
        return PhoneUtils.canonicalizePhone(phone, context);
    }

    public static String canonicalizePhoneNumber(String phone, Context context) {
        return PhoneUtils.canonicalizePhone(phone, context);
    }

    /**
     * The phone's region code, sent as the device country code at login.
     */
    public static String getPhoneInfo(Context context) {
        return PhoneUtils.getRegion(context);
    }
}
