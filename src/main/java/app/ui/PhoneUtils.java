/*
 * Works out the device's region and canonical phone numbers with PhoneNumberUtil, and turns the
 * address book into hashed contact identifiers. getRegion tries the line number, then the network
 * country, then the locale, then "us", but a region saved by setRegion in the default shared
 * preferences overrides all of them. getContacts reads phone and email rows through
 * loadContactMap, canonicalizes each value and hashes it with SHA-1 and Base64, and returns the
 * contacts only when a fingerprint of the whole map differs from the one stored under
 * ALL_CONTACTS_HASH. setRegion blanks that stored fingerprint when the region changes, so the next
 * getContacts call returns everything again.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import ly.secret.android.api.SecretApi;

/**
 * A collection of miscellaneous phone-related utility methods.
 */
public class PhoneUtils {
    /**
     * One address-book contact keyed by its contact id, holding hashed values only; toString is
     * what the contacts fingerprint is built from, so any change to an id, a hash or their order
     * changes the fingerprint.
     */
    static class ContactEntry {
        public String id;
        public ArrayList<String> phoneNumbers;
        public ArrayList<String> emails;
        public String name;


        public String toString() {
            return id + name + TextUtils.join(",", emails) + TextUtils.join(",", phoneNumbers);
        }
    }

    private static Pattern PHONE_PATTERN = Pattern.compile("\\A[0-9\\-\\(\\)\\+\\s]+\\z");

    /**
     * @return The calling code, or an empty string if not found
     */
    public static String getCallingCode(String region) {
        // A null region throws inside the try and yields the empty string; "us" gives "1".
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int countryCode;
        String fallback = "";

        try {
            countryCode = phoneUtil.getCountryCodeForRegion(region.toUpperCase());
            fallback = Integer.toString(countryCode);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWarning("SLYPhoneUtil", "Couldn't get calling code from region");
        }

        return fallback;
    }

    /**
     * @return The device's current region code.
     */
    public static String getRegion(Context context) {
        // The line number goes through getRegionCode, which parses without a default region, so
        // only a number in international form yields a region here.
        String number = getDevicePhoneNumber(context);
        String region = getRegionCode(number);

        if (TextUtils.isEmpty(region)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = telephonyManager.getNetworkCountryIso();

            if (null != iso) {
                region = iso.toLowerCase();
            }
        }

        if (TextUtils.isEmpty(region)) {
            String country = context.getResources().getConfiguration().locale.getCountry();

            if (null != country) {
                region = country.toLowerCase();
            }
        }

        if (TextUtils.isEmpty(region)) {
            region = "us";
        }

        // The saved choice wins over everything detected above, so once setRegion has run, the
        // detection only decides the default when the preference is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        region = prefs.getString("pref_selected_region", region);

        return region;
    }

    public static void setRegion(Context context, String regionCode) {
        // Compares against the effective region, which already includes any earlier saved choice.
        // A different code blanks ALL_CONTACTS_HASH, so getContacts sees a mismatch and sends
        // every contact again, canonicalized under the new region. regionCode must be non-null.
        String oldRegion = PhoneUtils.getRegion(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (!regionCode.equalsIgnoreCase(oldRegion)) {
            editor.putString("ALL_CONTACTS_HASH", "");
        }

        editor.putString("pref_selected_region", regionCode).commit();
        editor.commit();
    }

    public static void setRegionFromNumber(Context context, String number) {
        Logger.logInfo("SLYPhoneUtil", "Setting the phone region from the user's number");

        // Leaves the saved region untouched when the number can't be parsed or maps to no region.
        String region = PhoneUtils.getRegionCode(number);

        if (!TextUtils.isEmpty(region)) {
            region = region.toLowerCase();
            PhoneUtils.setRegion(context, region);
            Logger.logInfo("SLYPhoneUtil", "Phone region set to " + region);
        }
    }

    private static String getRegionCode(String number) {
        if (number == null) {
            return null;
        }

        String region = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            // A null default region means the number must start with + and a country code; a local
            // number throws and the method returns null.
            PhoneNumber phoneNumber = phoneUtil.parse(number, null);
            String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumber);

            if (null == countryCode) {
                Logger.logVerbose("SLYPhoneUtil", "Couldn't find a region code for number: " + phoneNumber);

                return null;
            }

            region = countryCode.toLowerCase();
        } catch (NumberParseException e) {
            Logger.logWarningWithThrowable("SLYPhoneUtil", "Couldn't parse device number", e);
        }

        return region;
    }

    /**
     * @return An array of all of this phone's contacts, as OpaqueContacts, or an empty array if they are unchanged.
     */
    public static SecretApi.OpaqueContact[] getContacts(Context context) {
        // Starts empty so that an unchanged address book yields a zero-length array rather than
        // null.
        SecretApi.OpaqueContact[] contacts = new SecretApi.OpaqueContact[0];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String oldHash = prefs.getString("ALL_CONTACTS_HASH", null);

        if (oldHash == null) {
            // A missing or cleared hash becomes "", which never equals the decimal text from
            // hashContacts, so the first call returns every contact.
            oldHash = "";
        }

        HashMap<String, ContactEntry> contactMap = loadContactMap(context);
        String newHash = hashContacts(contactMap);

        if (!oldHash.equals(newHash)) {
            // New or changed contacts.

            // Save the new hash.
            prefs.edit().putString("ALL_CONTACTS_HASH", newHash).apply();

            // Boil down the contacts into OpaqueContacts.
            contacts = new SecretApi.OpaqueContact[contactMap.size()];

            int i = 0;

            // The array is sized to the map, so i fills every slot. Contacts that had only other
            // kinds of data rows still appear, with empty phone and email arrays.
            for (String key : contactMap.keySet()) {
                // Get a contact.
                SecretApi.OpaqueContact opaqueContact = new SecretApi.OpaqueContact();
                opaqueContact.setPhoneNumbers(contactMap.get(key).phoneNumbers.toArray(new String[contactMap.get(key).phoneNumbers.size()]));
                opaqueContact.setEmails(contactMap.get(key).emails.toArray(new String[contactMap.get(key).emails.size()]));

                contacts[i++] = opaqueContact;
            }
        }

        // If no changes, will return an empty array.
        return contacts;
    }

    /**
     * Groups data rows by contact id into ContactEntry objects holding hashed values. Rows of
     * other MIME types still create an empty entry for their contact. A row whose number or email
     * can't be canonicalized is skipped, and an exception on one row is reported and the loop
     * carries on.
     */
    public static HashMap<String, ContactEntry> loadContactMap(Context context) {
        HashMap<String, ContactEntry> contactMap = new HashMap<String, ContactEntry>();

        ContentResolver cr = context.getContentResolver();

        assert ContactsContract.Data.CONTENT_URI != null;

        // Ordering by _ID fixes the order of values within each contact, which keeps the
        // fingerprint the same across calls when nothing has changed.
        Cursor phones = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Email.DATA
        }, null, null, ContactsContract.Data._ID);

        if (phones != null) {
            if (phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    try {
                        String contactId = phones.getString(phones.getColumnIndex(ContactsContract.Data.CONTACT_ID));

                        String mime = phones.getString(phones.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        String numberHash = "";
                        String emailHash = "";

                        assert mime != null;
                        if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            // canonicalizePhone calls getRegion for every phone row, so each
                            // number is read in the currently effective region.
                            String outrangeNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            String canonical = canonicalizePhone(outrangeNumber, context);

                            if (canonical == null) {
                                Logger.logWarning("SLYPhoneUtil", "Unable to canonicalize malformed number: " + outrangeNumber);
                                // Skips only this row; the contact can still gain values from its
                                // other rows.
                                continue;
                            }

                            numberHash = sha1Base64(canonical);
                        }

                        if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            String outrangeEmail = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                            String canonical = normalizeEmail(outrangeEmail);

                            if (canonical == null) {
                                Logger.logWarning("SLYPhoneUtil", "Unable to normalize malformed email: " + outrangeEmail);
                                continue;
                            }

                            emailHash = sha1Base64(canonical);
                        }

                        // A contact's rows arrive one at a time, so the first row creates the
                        // entry and later rows append to its lists.
                        if (contactMap.containsKey(contactId)) {
                            if (!TextUtils.isEmpty(emailHash)) {
                                contactMap.get(contactId).emails.add(emailHash);
                            }

                            if (!TextUtils.isEmpty(numberHash)) {
                                contactMap.get(contactId).phoneNumbers.add(numberHash);
                            }
                        } else {
                            ContactEntry contact = new ContactEntry();
                            contact.id = contactId;
                            contact.phoneNumbers = new ArrayList<String>();
                            contact.emails = new ArrayList<String>();

                            if (!TextUtils.isEmpty(emailHash)) {
                                contact.emails.add(emailHash);
                            }

                            if (!TextUtils.isEmpty(numberHash)) {
                                contact.phoneNumbers.add(numberHash);
                            }

                            contactMap.put(contactId, contact);
                        }
                    } catch (Exception e) {
                        CrashReporter.reportError(e);
                    }
                }


            }

            phones.close();
        }

        return contactMap;
    }

    private static String normalizeEmail(String emailAddress) {
        if (emailAddress == null) {
            return null;
        }
        return emailAddress.toLowerCase().trim().replaceAll("\\s+", "");
    }

    public static String sha1Base64(String s) {
        try {
            // The 20-byte SHA-1 digest encodes to 28 Base64 characters with no line break. On
            // failure, including null input, the empty string is returned, which loadContactMap
            // treats as no value.
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            byte[] data = s.getBytes("UTF-8");
            crypt.update(data, 0, data.length);

            return Base64.encodeToString(crypt.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            CrashReporter.reportError(e);
            //something went wrong with the encoding, or SHA-1 is unsupported
        }

        return "";
    }

    /**
     * Returns the decimal text of String.hashCode over every entry's toString, taken in the map's
     * iteration order. The result is never empty, so it always differs from the "" used for a
     * missing or cleared hash.
     */
    private static String hashContacts(HashMap<String, ContactEntry> contactMap) {
        StringBuilder builder = new StringBuilder();

        for (String contact : contactMap.keySet()) {
            builder.append(contactMap.get(contact).toString());
        }

        return String.valueOf(builder.toString().hashCode());
    }

    public static String getDevicePhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = manager.getLine1Number();

        // An empty or all-zero number such as "0000" counts as unknown.
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.matches("^0*$")) {
            return null;
        }

        // Drops a single leading 1: "15550100000" becomes "5550100000". A number starting with +
        // is returned unchanged.
        if (phoneNumber.startsWith("1")) {
            return phoneNumber.substring(1);
        } else {
            return phoneNumber;
        }
    }

    public static String canonicalizePhone(String number, Context context) {
        String region = PhoneUtils.getRegion(context);
        String output = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber;

        try {
            // A number without + is read in the effective region. "+1 202-555-0100" is formatted
            // as international and stripped of everything but digits and +, giving "+12025550100".
            phoneNumber = phoneUtil.parse(number, region.toUpperCase());

            if (phoneNumber != null) {
                output = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                if (null != output) {
                    output = output.replaceAll("[^0-9\\+]", "");
                }
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // Only a result that starts with + and is at least 9 characters long counts as canonical;
        // anything else makes loadContactMap skip the row.
        if (output == null || !(output.charAt(0) == '+' && output.length() >= 9)) {
            return null;
        }

        return output;
    }
}
