/*
 * Static helpers for an Android app: random strings and numbers, API-level branches for view
 * backgrounds and SMS sharing, network, GPS and package checks, intents that open email, web view
 * and SMS screens, stream copying and Java serialization, count formatting, and a per-device ID
 * hashed once and cached in default shared preferences. Most methods are independent, but `gson`
 * and `renderScript` are lazily created singletons kept for the life of the process. The two
 * `Random` fields split the work: `secureRandom` feeds `randomString`, and the plain `random`
 * feeds `randomInt` and `nextRandomInt`.
 */
package ly.secret.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import ly.secret.android.R;
import ly.secret.android.accounts.SlyAccountManager;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.StreamItem;
import ly.secret.android.ui.GenericWebViewActivity;

public class Util {
    public static final SecureRandom secureRandom = new SecureRandom();
    private static final Random random = new Random();
    private final static char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static Gson gson;
    private static RenderScript renderScript;

    public static String randomString(int length) {
        // Zero or negative lengths give null rather than an empty string. Otherwise each position
        // is drawn independently from `alphabet` using the shared `SecureRandom`.
        if (length < 1) return null;

        // Create a char buffer to put random letters and numbers in.
        char[] randomBuffer = new char[length];
        for (int i = 0; i < randomBuffer.length; ++i) {
            randomBuffer[i] = alphabet[secureRandom.nextInt(alphabet.length)];
        }
        return new String(randomBuffer);
    }

    public static void setViewBackground(View v, Drawable drawable) {
        // `setBackground` exists only from Jelly Bean on, so older devices fall back to
        // `setBackgroundDrawable`.
        if (isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    public static boolean isApiLevelAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean wifi = false;
        boolean mobile = false;
        // True if any WIFI or MOBILE entry reports connected. Entries of any other type are
        // ignored even when connected.
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTypeName().equalsIgnoreCase("WIFI") && info[i].isConnected()) {
                wifi = true;
            }
            if (info[i].getTypeName().equalsIgnoreCase("MOBILE") && info[i].isConnected()) {
                mobile = true;
            }
        }
        return wifi || mobile;
    }

    public static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // `readLine` strips `\r\n` or `\n`, and every line, including the last, gets `\n`
            // back. So the result always ends in a newline unless the stream is empty.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static void sendFeedbackEmail(Context context) {
        String model = Build.MODEL;
        String version = String.valueOf(Build.VERSION.SDK_INT);
        String versionName = "";
        // If the package lookup fails, the body shows an empty version and build number 0.
        int buildNumber = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            buildNumber = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // generate content and display as chooser
        String body = "";
        // The leading blank lines leave room for the user to type above the device details.
        body += "\n\n";
        body += "Version: " + versionName + "\n";
        body += "Build Number: " + buildNumber + "\n";
        body += "Device: " + model + "\n";
        body += "OS: " + version + "\n";

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, StringResources.get(context).getString(R.string.feedback_title));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, StringResources.get(context).getString(R.string.feedback_title)));
    }

    public static void openAccountPage(Context context) {
        String sid = app.ui.SessionManager.getInstance(context).getSid();
        Intent intent = new Intent(context, GenericWebViewActivity.class);
        // This passes a query-only path under `extra_url`, while `openUrlInWebView` uses
        // `extra_url_with_domains`. How each key is handled is up to `GenericWebViewActivity`.
        intent.putExtra("extra_url", String.format("continue?sid=%s&no_logout=1", sid));
        context.startActivity(intent);
    }

    public static void openUrlInWebView(Context context, String url) {
        Intent intent = new Intent(context, GenericWebViewActivity.class);
        intent.putExtra("extra_url_with_domains", url);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    public static void shareViaSms(Context context, String text, String link) {
        if (link != null) {
            text += " " + link;
        }
        // On KitKat and later, a plain-text send is pinned to the default SMS app when there is
        // one. Otherwise any app that accepts text may handle it. Older versions open an `sms:`
        // view with the text in the `sms_body` extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);

            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            context.startActivity(sendIntent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.putExtra("sms_body", text);
            context.startActivity(intent);
        }
    }

    public static File createImageFile(Context context) {
        File dir;
        // A child path of "" resolves to the public Pictures directory itself. The `mkdir` results
        // are not checked.
        File file1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
        if (!file1.exists()) {
            file1.mkdir();
        }
        File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());
        if (!file2.exists()) {
            file2.mkdir();
        }
        // The name number runs from 1 to 100000. Only the path is built; no file is created here.
        int num = (int) (Math.random() * 100000) + 1;
        dir = new File(file2, "image_" + num + ".jpg");
        return dir;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until end of stream. Neither stream is closed or flushed, so the
        // caller owns both.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static Set<String> getAccountEmails(Context context) {
        Set<String> out = new HashSet<String>();

        // Only account names that match the email pattern are kept. The set collapses the same
        // address registered under several account types.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                out.add(account.name);
            }
        }
        return out;
    }

    public static ViewPropertyAnimator setAnimationEndAction(ViewPropertyAnimator animation, final Runnable runnable, final Context context) {
        // `setListener` replaces any listener already on the animator. `context` must be an
        // `Activity`, or the cast fails when the animation ends.
        animation.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ((Activity)context).runOnUiThread(runnable);
            }
        });
        return animation;
    }

    public static float clamp(float x, float f, float g) {
        // Expects f ≤ g. For example, x=12, f=0, g=10 gives 10, and x=-3 gives 0.
        return Math.max(f, Math.min(g, x));
    }

    public static float toClampedFraction(float x, float f, float g) {
        // Maps x linearly so that f becomes 0 and g becomes 1, then clamps. For example, x=15,
        // f=10, g=20 gives 0.5, and x=5 gives 0.
        return clamp((x - f) / (g - f), 0, 1);
    }

    public static String formatCount(Integer count) {
        if (count == null) {
            return "";
        }

        // Digits are truncated, not rounded: 1234 gives "1.2k", 9999 gives "9.9k", and 12345 gives
        // "12k". Values up to 999, and negative values, print as they are.
        if (count > 999 && count < 10000) {
            // Show one decimal place
            return String.valueOf(count / 1000) + "." + String.valueOf((count / 100) % 10) + "k";
        }
        if (count > 9999) {
            return String.valueOf(count / 1000) + "k";
        }
        return count.toString();
    }

    public static int getDrawableId(String iconName) {
        int drawableId = 0;
        try {
            // Looks up the public static field of that name on `R.drawable` by reflection. If the
            // name is unknown, 0 is returned, which is never a valid resource ID.
            Field idField = R.drawable.class.getField(iconName);
            drawableId = idField.getInt(null);
        } catch (Exception e) {
            Log.e("d", "Failure to get drawable id: " + iconName, e);
        }
        return drawableId;
    }

    public static byte[] serialize(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
        byte[] result = null;
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // `toByteArray` is taken before the finally block runs. A `NotSerializableException`
            // is an `IOException`, so it leaves `result` null.
            result = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            closeQuietly(bos);
        }
        return result;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {}
    }

    /**
     * The first caller's context creates the instance. Later contexts are ignored and the cached
     * one is returned.
     */
    public static RenderScript getRenderScript(Context context) {
        if (renderScript == null) {
            renderScript = RenderScript.create(context);
        }
        return renderScript;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson =  new GsonBuilder()
            .serializeNulls()
            // SecretPost declares again fields that StreamItem has, and its own getters read its
            // copies, so StreamItem's copies of those names are left out.
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Fields declared by any other class, SecretPost included, are always kept.
                    if (f.getDeclaringClass() != StreamItem.class) {
                        return false;
                    }
                    try {
                        // `getDeclaredField` checks only fields declared directly on SecretPost,
                        // not inherited ones.
                        SecretPost.class.getDeclaredField(f.getName());
                        return true;
                    } catch (NoSuchFieldException e) {
                        return false;
                    }
                }

                @Override
                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            })
            .create();
        }
        return gson;
    }

    public static int randomInt(int min, int max) {
        // Both ends are inclusive. For example, min=3, max=5 gives nextInt(3) + 3, which is a
        // value from 3 to 5. `nextInt` throws if max < min.
        return random.nextInt((max - min) + 1) + min;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Defaults to true, so a failed provider lookup reports GPS as enabled.
        boolean gpsEnabled = true;
        try {
            gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e){
            Log.e("LocationServices", "Location Error: ", e);
        }
        return gpsEnabled;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 ask only for basic package info. A missing package throws rather than
            // returning null.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // After the first successful computation, the stored value is returned and nothing is
        // hashed again.
        String deviceId = prefs.getString("device_id", null);

        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String stringToHash = ":" + androidId;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // `getBytes` uses the platform default charset.
                messageDigest.update(stringToHash.getBytes());
                byte[] bytes = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // Masking makes the byte unsigned, and padding makes each byte exactly two hex
                    // characters: -1 gives "ff" and 10 gives "0a". The 16-byte MD5 digest
                    // therefore becomes 32 characters.
                    String hex = Integer.toHexString(0xFF & b);
                    while (hex.length() < 2) {
                        // Prepend a "0" to the hex string.
                        hex = "0" + hex;
                    }
                    sb.append(hex);
                }
                deviceId = sb.toString();

                // `commit` writes synchronously, so the ID is stored before this method returns.
                prefs.edit().putString("device_id", deviceId).commit();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, nothing is stored and the value read from preferences,
                // usually null, is returned.
                Log.e("Secret", "Unable to find MD5 algorithm", e);
            }
        }
        return deviceId;
    }

    public static int getUnreadNotificationDelta(SharedPreferences prefs) {
        int serverUnread = prefs.getInt("pref_notif_unread_count_server", 0);
        int unread = prefs.getInt("pref_notif_unread_count", 0);

        // Never negative. For example, server 7 and local 3 give 4, while server 2 and local 5
        // give 0.
        int delta = Math.max(0, serverUnread - unread);
        Log.d("Notif", "Setting notification counters. serverUnread: " + serverUnread + " localunread: " + unread + " and delta " + delta);
        return delta;
    }

    public static int nextRandomInt() {
        // Covers the whole int range, negatives included, and uses the plain `Random`, not
        // `secureRandom`.
        return random.nextInt();
    }

    public static String truncateForSms(String text, String link){
        if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)){
           // Truncation happens only when both strings are non-empty. For example, a 200-character
           // text with a 30-character link gives 233 > 160, so the text is cut to 124 characters
           // plus "..." (127 in all). Because the test requires text longer than 157 minus the
           // link length, the cut point, 154 minus the link length, never passes the end of the
           // text.
           if(text.length() + link.length() + 3 > 160){
               return text.substring(0, Math.max(0, 160 - link.length() - 6)) + "...";
           }
        }
        return text;
    }
}
