/*
 * Static helpers for the UI layer: random strings and ids, stream reading and Java serialization,
 * network, location and package checks, share intents, time and count formatting, RGB/HSL color
 * math, bitmap sampling and rotation, and dialogs and toasts. Most methods stand alone, but some
 * build on others: adjustColorLightness runs rgbToHsl and then hslToRgb, deserialize and serialize
 * close their streams through closeQuietly, getComposeBarHeight builds on getActionBarHeight, and
 * animateWithEndAction attaches an AnimationEndListener. The shared state is the two random
 * generators, the Gson in apiClient that is built on first use, and the device and install ids
 * kept in the default SharedPreferences under fixed keys.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;

public class ChatUtils {

    /**
     * Backs randomString; because it is public, other code may draw from the same generator.
     */
    public static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Non-cryptographic generator used by nextRandomInt and getRandomShareText.
     */
    private final static Random random = new Random();

    private static final long MINUTE_IN_SECONDS = 60L;
    private static final long HOUR_IN_SECONDS = 3600L;
    private static final long DAY_IN_SECONDS = 86400L;
    private static final long WEEK_IN_SECONDS = 604800L;
    /**
     * A month here is 31 days and a year is 12 such months (372 days), not 365. So in
     * formatRelativeTime a gap of 365 days (31536000 s) still reports 31536000 / 2678400 = 11
     * months.
     */
    private static final long MONTH_IN_SECONDS = 2678400L;
    private static final long YEAR_IN_SECONDS = 32140800L;

    private final static char[] ALPHABET;

    static {
        ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }

    /**
     * Returns null for length below 1. Each char is ALPHABET[0..71]; digits occur twice in
     * ALPHABET, so they are drawn about twice as often as any single letter.
     */
    public static String randomString(int length)
    {
        if (length < 1) {
            return null;
        }
        char[] result = new char[length];
        for (int i = 0; i < result.length; i++) {
            result[i] = ALPHABET[secureRandom.nextInt(ALPHABET.length)];
        }

        return new String(result);
    }

    public static void setBackgroundCompat(View views, Drawable drawable) {
        // setBackground exists only from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable, which sets the same background.
        if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            views.setBackground(drawable);
        } else {
            views.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Builds the URL of the image variant for this screen density. When the URL matches the
     * prefix, the text before the first ".png" match gets "-<bucket>.png" added, so a/b.png
     * becomes a/b-<bucket>.png. Any other URL gets "@<bucket>" added to its end. split takes a
     * regex, so the dot in ".png" matches any character.
     */
    public static String getDensityImageUrl(Context context, String baseUrl) {
        String densityImageUrl;
        if (baseUrl.startsWith("http://images.example")) {
           densityImageUrl = baseUrl.split(".png")[0] + "-" + DisplayUtils.getDensityBucket(context) + ".png";
        } else {
            densityImageUrl =  baseUrl + "@" + DisplayUtils.getDensityBucket(context);
        }

        return densityImageUrl;
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * Reports online only when a network whose type name is WIFI or MOBILE (ignoring case) is
     * connected. Other connected network types leave the result false.
     */
    public static boolean isOnline(Context context) {
        boolean isWifi = false;
        boolean isMobile = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo info: networkInfo){
            if (info.getTypeName().equalsIgnoreCase("WIFI")){
                if (info.isConnected()){ isWifi = true; } }
            if (info.getTypeName().equalsIgnoreCase("MOBILE")){
                if (info.isConnected()){ isMobile = true; }
            }
        }
        return isWifi || isMobile;
    }

    /**
     * Reads line by line and adds "\n" after each line, so "\r\n" endings become "\n" and a last
     * line without an ending gains one. On IOException it logs the error and returns the text read
     * so far. The stream is closed in every case, and the reader uses the platform default
     * charset.
     */
    public static String readAsString(InputStream inputStream) {
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Buffers the whole stream in memory in 1024-byte chunks until read returns -1. Unlike
     * readAsString and readBytesSafely, it lets IOException propagate, and it does not close the
     * stream.
     */
    public static byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int bytesRead;
        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, bytesRead);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Adds leaderboardUrl after a space when one is given. From KitKat on, it sends a plain-text
     * ACTION_SEND, pinned to the default SMS app when one is set. Before KitKat, it opens an
     * "sms:" ACTION_VIEW with an sms_body extra and shows a centered toast if no app handles it.
     */
    @SuppressLint("NewApi")
    public static void sendSms(Context context, String message, String leaderboardUrl) {
        if (leaderboardUrl != null) {
            message = message + " " + leaderboardUrl;
        }
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            // With no default SMS package, the intent stays implicit, so any app handling
            // text/plain may receive it.
            if (defaultSmsPackage != null) {
                shareIntent.setPackage(defaultSmsPackage);
            }
            context.startActivity(shareIntent);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", message);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast toast = Toast.makeText(context,
                        LocalizedStrings.getInstance(context).getString(R.string.no_sms_found), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Makes sure the public Pictures directory and a subdirectory named after the package exist.
     * It then returns a File named image_<n>.jpg, where n is in 1..100000 because Math.random() *
     * 100000 + 1 is cast down. The file itself is not created here.
     */
    public static File createImageFile(Context context) {
        File imagesDirectory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "");
        if (!imagesDirectory.exists()) {
            imagesDirectory.mkdir();
        }

        File storageDirectory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        if (!storageDirectory.exists()) {
            storageDirectory.mkdir();
        }

        // Create an image file name
        int number = (int) ((Math.random() * 100000) + 1);
        File image = new File(storageDirectory, "image_" + number + ".jpg");
        return image;
    }

    /**
     * Copies until the end of the stream. Neither stream is flushed or closed, so the caller owns
     * both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Replaces any listener already set on the animator. When the animation ends, r runs on the UI
     * thread of context, which must be an Activity because AnimationEndListener casts it. Returns
     * the same animator for chaining.
     */
    public static ViewPropertyAnimator animateWithEndAction(ViewPropertyAnimator animator, Runnable r, Context context) {
        animator.setListener(new AnimationEndListener(context, r));
        return animator;
    }

    /**
     * Shortens counts for display. null gives "". Values from 1000 to 9999 keep one truncated
     * decimal: 1250 gives 1250/1000 = 1 and (1250/100) % 10 = 2, so "1.2k", and 9999 gives "9.9k".
     * Values from 10000 up drop the decimal, so 15700 gives "15k". Anything else, negatives
     * included, prints as is.
     */
    public static String formatCount(Integer count) {
        if (count == null) {
            return "";
        } else if (count == 0) {
            return "0";
        } else if (count > 999 && count < 10000) {
            return (count / 1000) + "." + ((count / 100) % 10)  + "k";// point thousand
        } else if (count > 9999) {
            return (count / 1000) + "k";// point thousand
        }

        return "" + count;
    }

    /**
     * Rebuilds an object from Java serialization bytes. null input, a read failure or an unknown
     * class all give null, and both streams are closed in every case.
     */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            ChatUtils.closeQuietly(ois);
            ChatUtils.closeQuietly(bais);
        }
    }

    /**
     * Writes the object with Java serialization into an in-memory buffer that starts at 512 bytes.
     * A non-serializable object raises NotSerializableException, which is an IOException, so it is
     * logged and null is returned.
     */
    public static byte[] serialize(Object object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(oos);
            closeQuietly(baos);
        }
    }

    /**
     * Works like readFully, but reads in 65535-byte chunks and returns null on IOException instead
     * of throwing. The stream is left open.
     */
    public static byte[] readBytesSafely(InputStream is) {
        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 0xffff;
            byte[] buffer = new byte[bufferSize];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, bytesRead);
            }
            byteBuffer.flush();
            byte[] result = byteBuffer.toByteArray();
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Skips null and swallows only IOException; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Built on the first getApiClient call and reused after that.
     */
    private static Gson apiClient;
    /**
     * Gson whose field names come from jsonName, so annotated fields are read and written under
     * their annotated key.
     */
    public static Gson getApiClient() {
        if (apiClient == null) {
            apiClient = new GsonBuilder()
                    .setFieldNamingStrategy(ChatUtils::jsonName)
                    .create();
        }

        return apiClient;
    }

    /**
     * The JSON name a field carries in its name annotation (ApiField, JsonName, FieldName,
     * JsonField: any annotation with a String value()), else the field's own name.
     */
    static String jsonName(Field field) {
        // Annotations are tried in the order getAnnotations returns them, and the first one whose
        // value() returns a String wins. Annotations without value() fail getMethod and are
        // skipped by the catch, and non-String values are skipped by the type check.
        for (Annotation annotation : field.getAnnotations()) {
            try {
                Method value = annotation.annotationType().getMethod("value");
                if (value.getReturnType() == String.class) {
                    return (String) value.invoke(annotation);
                }
            } catch (Exception ignore) {
            }
        }
        return field.getName();
    }

    /**
     * Starts at true, so when querying the GPS provider fails, the error is logged and GPS is
     * reported as enabled.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = true;
        try {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
            Logger.logErrorWithThrowable("LocationServices", "Location Error: ", e);
        }
        return gpsEnabled;
    }

    /**
     * A package that is not installed makes getPackageInfo throw NameNotFoundException, which maps
     * to false. Flags 0 asks for no extra package detail.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packagename, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the id stored under device_id and creates one on first use: the MD5 of ":" plus a
     * random UUID, written as 32 lowercase hex characters and committed at once. If MD5 is
     * unavailable, the error is reported and nothing is stored, so the null or empty stored value
     * is returned and the next call tries again.
     */
    @SuppressLint("CommitPrefEdits")
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = preferences.getString("device_id", null);
        if(TextUtils.isEmpty(deviceId)) {
            String raw = ":" + UUID.randomUUID().toString();

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(raw.getBytes());
                byte[] bytes = md.digest();

                StringBuilder sb = new StringBuilder();
                for (byte aByte : bytes) {
                    // Masking with 0xFF turns the signed byte into 0..255, and the loop pads
                    // single digits; byte 0x0A gives "a" and then "0a".
                    String hex = Integer.toHexString(0xFF & aByte);
                    while(hex.length() < 2) {
                        hex = "0" + hex;
                    }
                    sb.append(hex);
                }

                deviceId = sb.toString();
                // commit writes to disk before returning, so a second call right after this one
                // reads the same id.
                preferences.edit().putString("device_id", deviceId).commit();
            } catch (NoSuchAlgorithmException e) {
                CrashReporter.reportError(e);
                Logger.logErrorWithThrowable("Secret", "Unable to find MD5 algorithm", e);
            }
        }
        return deviceId;
    }

    /**
     * Follows the same create-once pattern as getDeviceId, but stores the plain 36-character UUID
     * string under install_id.
     */
    @SuppressLint("CommitPrefEdits")
    public static String getInstallId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String installId = preferences.getString("install_id", null);
        if(TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", installId).commit();
        }
        return installId;
    }

    /**
     * Covers the full int range, negatives included.
     */
    public static int nextRandomInt() {
        return random.nextInt();
    }

    /**
     * Shortens the secret so that it fits with the URL in 160 characters; the URL itself is not
     * added here. The secret is returned unchanged when either string is empty or when secret +
     * url + 3 ≤ 160. Otherwise it keeps the first 160 - url - 6 characters and adds "...".
     * Example: with a 40-character URL and a 150-character secret, 193 > 160, so 114 characters
     * are kept and the result is 117 long.
     */
    public static String truncateForShare(String secret, String leaderboardUrl) {
        if(TextUtils.isEmpty(secret) || TextUtils.isEmpty(leaderboardUrl)) {
            return secret;
        }

        // Check if we need to compose
        int totalLength = secret.length() + leaderboardUrl.length() + 3;
        if(totalLength > 160) {
            int bufferLength = 6;

            return secret.substring(0, Math.max(0, 160 - leaderboardUrl.length() - bufferLength)) + "...";
        }

        return secret;
    }

    /**
     * Empty or null gives opaque white. Otherwise '#' is added in front, so the input must be
     * RRGGBB or AARRGGBB without '#'. Any other input makes parseColor throw
     * IllegalArgumentException.
     */
    public static int parseHexColor(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return 0xFFFFFFFF;
        }

        return Color.parseColor("#" + hexString);
    }

    /**
     * Derives the storage key for a token, so "chat" becomes "chat_token".
     */
    public static String tokenKey(String key) {
        return key + "_token";
    }

    /**
     * deliveryTime is in Unix seconds. Each bucket divides the elapsed seconds by its unit with
     * integer division, so 7500 s is under a day and gives 7500 / 3600 = 2 hours. Gaps under 5
     * seconds give "now", and so do future times, whose gap is negative.
     */
    public static String formatRelativeTime(Context context, long deliveryTime) {
        Long timeInSeconds = System.currentTimeMillis() / 1000;
        long diffInSeconds = timeInSeconds - deliveryTime;
        if (diffInSeconds < 5) {
            return context.getResources().getString(R.string.comment_now);
        } else if (diffInSeconds < MINUTE_IN_SECONDS) {
            return context.getResources().getString(R.string.comment_seconds_ago, (int) Math.floor(diffInSeconds));
        } else if (diffInSeconds < HOUR_IN_SECONDS) {
            return context.getResources().getString(R.string.comment_minutes_ago, (int) Math.floor(diffInSeconds / MINUTE_IN_SECONDS));
        } else if (diffInSeconds < DAY_IN_SECONDS) {
            return context.getResources().getString(R.string.comment_hours_ago, (int) Math.floor(diffInSeconds / HOUR_IN_SECONDS));
        } else if (diffInSeconds < WEEK_IN_SECONDS) {
            return context.getResources().getString(R.string.comment_days_ago, (int) Math.floor(diffInSeconds / DAY_IN_SECONDS));
        } else if (diffInSeconds < MONTH_IN_SECONDS) {
            return context.getResources().getString(R.string.comment_weeks_ago, (int) Math.floor(diffInSeconds / WEEK_IN_SECONDS));
        } else if (diffInSeconds < YEAR_IN_SECONDS) {
            return context.getResources().getString(R.string.comment_months_ago, (int) Math.floor(diffInSeconds / MONTH_IN_SECONDS));
        }

        return context.getResources().getString(R.string.comment_years_ago, (int)Math.floor(diffInSeconds / YEAR_IN_SECONDS));
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels; returns -1 when the theme does not
     * define it.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = -1;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Logged in means the session holds a non-empty token.
     */
    public static boolean isLoggedIn(Context c) {
        return !TextUtils.isEmpty(SessionManager.getInstance(c).getToken());
    }

    public static boolean isLoggedInWithLocation(Context c) {
        return isLoggedIn(c) && isLocationEnabled(c);
    }

    /**
     * From KitKat on, it reads LOCATION_MODE, and a missing setting leaves mode 0, which is
     * LOCATION_MODE_OFF. Earlier versions only check that the list of allowed providers is not
     * empty.
     */
    public static boolean isLocationEnabled(Context c) {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }

        String locationProviders = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    public static boolean isNotificationEnabled(Context c) {
        return LocationTracker.getInstance(c).getClientLocation(false).set;
    }

    /**
     * Converts a packed RGB int (alpha ignored) into outHsl, which needs at least 3 slots: hue in
     * degrees from 0 up to 360, then saturation and lightness from 0 to 1. Example: 0xFF0000 gives
     * max 1, min 0 and range 1, so hue 0, lightness 0.5 and saturation 1 / (1 - |0|) = 1.
     */
    public static void rgbToHsl(int color, float[] outHsl) {
        float red = ((color & 0xff0000) >> 16) / 255.0f;
        float green = ((color & 0xff00) >> 8) / 255.0f;
        float blue = (color & 0xff) / 255.0f;

        float max = Math.max(blue, Math.max(red, green));
        float min = Math.min(blue, Math.min(red, green));
        float range = max - min;

        float hue = 0.0f;
        float saturation = 0.0f;
        float lightness = 0.0f;

        if (range == 0) {
            hue = 0.0f;
        } else if (max == red) {
            hue = (green - blue) / range;
            // When red is the largest channel and blue is above green, the sector comes out
            // negative; adding 6 moves it into 5..6, which is 300..360 degrees.
            if (hue < 0)
                hue = hue + 6.0f;
        } else if (max == green) {
            hue = 2.0f + (blue - red) / range;
        } else if (max == blue) {
            hue = 4.0f + (red - green) / range;
        }

        hue = hue * 60.0f;
        lightness = (max + min) * 0.5f;
        // Greys have range 0 and saturation 0. Pure black and white also have range 0, so the
        // divisor 1 - |2L - 1| is never 0 here.
        saturation = range == 0 ? 0 : range / (1 - Math.abs(2 * lightness -1));

        outHsl[0] = hue;
        outHsl[1] = saturation;
        outHsl[2] = lightness;
    }

    /**
     * Inverts rgbToHsl. It computes chroma C = (1 - |2L - 1|) × S, uses the hue sector to pick
     * which channels get C and X, adds m = L - C/2 to each channel and scales to 0..255. Returns
     * 0xRRGGBB with no alpha. Example: hue 120, S 1, L 0.5 gives C 1, H' 2 and X 0, so only green
     * is set and the result is 0x00FF00.
     */
    public static int hslToRgb(float[] hsl) {
        float hue = hsl[0];
        float saturation = hsl[1];
        float lightness = hsl[2];

        float r1 = 0.0f, g1 = 0.0f, b1 = 0.0f;

        float chroma = (1 - Math.abs(2 * lightness - 1)) * saturation;
        float huePrime = hue / 60.0f;
        // Subtracting 4 or 2 gives H' mod 2 for H' in 0..6, which is the range rgbToHsl produces.
        float huePrimeModulo2 = huePrime;
        if (huePrimeModulo2 >= 4) {
            huePrimeModulo2 -= 4;
        } else if (huePrimeModulo2 >= 2) {
            huePrimeModulo2 -= 2;
        }
        float x = chroma * (1 - Math.abs(huePrimeModulo2 - 1));

        if (huePrime < 1) {
            r1 = chroma;
            g1 = x;
        } else if (huePrime < 2) {
            r1 = x;
            g1 = chroma;
        } else if (huePrime < 3) {
            g1 = chroma;
            b1 = x;
        } else if (huePrime < 4) {
            g1 = x;
            b1 = chroma;
        } else if (huePrime < 5) {
            r1 = x;
            b1 = chroma;
        } else {
            r1 = chroma;
            b1 = x;
        }

        float m = lightness - 0.5f * chroma;
        // Adding 0.5 before the int cast rounds to the nearest value; 0.5 × 255 = 127.5 becomes
        // 128.
        int red =   (int) ((r1 + m) * 0xFF + 0.5f);
        int green = (int) ((g1 + m) * 0xFF + 0.5f);
        int blue =  (int) ((b1 + m) * 0xFF + 0.5f);

        return ((red << 16) | (green << 8) | blue);
    }

    /**
     * hexColor must be one leading character, such as '#', followed by RRGGBB. Lightness gains
     * percent/100 when it is below that amount and loses it otherwise (floored at 0), so dark
     * colors get lighter and light ones darker. Example with percent 30: L 0.2 becomes 0.5, and L
     * 0.6 becomes 0.3.
     */
    public static int adjustColorLightness(String hexColor, int percent) {
        int color = Integer.parseInt(hexColor.substring(1),16);

        float[] hsl = new float[3];
        rgbToHsl(color, hsl);

        if (hsl[2] < (float)percent/100) {
            hsl[2] += (float) percent / 100;
        }
        else {
            hsl[2] = Math.max(0.0f, hsl[2] - (float)percent/100);
        }

        int adjustedRgbValue = hslToRgb(hsl);
        try {
            // Pads to 6 hex digits so parseColor sees #RRGGBB; 0xFF becomes "0000ff". The result
            // is an opaque color int, or 0 when parseColor rejects the string.
            String adjustedHexString = Integer.toHexString(adjustedRgbValue);
            while (adjustedHexString.length() < 6) {
                adjustedHexString = "0" + adjustedHexString;
            }

            return Color.parseColor("#" + adjustedHexString);
        } catch (IllegalArgumentException e) {
        }

        return 0;
    }

    /**
     * Turns a stored color into #RRGGBB. Six characters get '#', eight characters drop their first
     * two (the alpha), any other length becomes black, and null stays null.
     */
    public static String toHexColor(String colorHex) {
        if (colorHex == null) return null;

        if (colorHex.length() == 6) {
            return "#" + colorHex;
        } else if (colorHex.length() == 8) {
            return "#" + colorHex.substring(2);
        }
        return "#000000";
    }

    /**
     * Does nothing when chat is null. The tint starts as red and becomes the chat's OtherColorHex
     * when that parses. When OtherIsOP is set, the crown drawable is shown instead of the loaded
     * avatar, and the tint becomes brand_red with the given alpha; alpha is used only there. The
     * tint is applied only when circleBackground is set, over a circle background; otherwise the
     * background is removed.
     */
    public static void loadChatAvatar(Context context, SecretApi.ClientChat chat, ImageView avatarView, int alpha, boolean circleBackground) {
        if (chat == null) return;

        int avatarColor = Color.RED;
        try {
            // toHexColor returns null for null input, and parseColor then throws; the catch keeps
            // the red default for that case and for any malformed value.
            avatarColor = Color.parseColor(ChatUtils.toHexColor(chat.OtherColorHex));
        } catch(Exception e) {

        }

        if(chat.OtherIsOP) {
            int red = context.getResources().getColor(R.color.brand_red);

            avatarView.setImageResource(R.drawable.avatar_crown);
            avatarColor = Color.argb(alpha, Color.red(red), Color.green(red), Color.blue(red));
        } else {
            ImageLoader.load(chat.getOtherAvatarUrl(context)).into(avatarView);
        }

        // Set to transparent first, so a reused view loses any earlier tint when circleBackground
        // is false.
        avatarView.setColorFilter(Color.TRANSPARENT);

        if(circleBackground) {
            ChatUtils.setBackgroundCompat(avatarView, context.getResources().getDrawable(R.drawable.avatar_circle));
            avatarView.setColorFilter(avatarColor);
        } else {
            avatarView.setBackground(null);
        }
    }

    /**
     * Opens the system location settings; the result comes back to the Activity's onActivityResult
     * with requestCode.
     */
    public static void openLocationSettings(Activity c, int requestCode) {
        c.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /**
     * Logs the source to analytics, then offers a chooser to share the invite text with a subject
     * line.
     */
    public static void shareInvite(Context c, String source) {
        AnalyticsTracker.getInstance(c).trackStringProperty("Invite Friends", "Source", source);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, c.getResources().getString(R.string.phoenix_invite_friends_subject));
        intent.putExtra(Intent.EXTRA_TEXT, c.getResources().getString(R.string.phoenix_invite_friends));
        c.startActivity(Intent.createChooser(intent, c.getResources().getString(R.string.phoenix_invite_friends_using)));
    }

    /**
     * Reads the file twice. The first pass decodes only the bounds, and sampleSize doubles until
     * both dimensions divided by it are below 4096; 5000×3000 stops at 2, giving 2500×1500. The
     * second pass decodes with that power-of-two sample size. Any exception, including a missing
     * file, is logged and gives null.
     */
    public static Bitmap decodeSampledBitmap(File theFile) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(theFile);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                closeQuietly(boundsStream);
            }

            int sampleSize = 1;

            while (o.outWidth / sampleSize >= 4096
                    || o.outHeight / sampleSize >= 4096)
                sampleSize *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = sampleSize;
            FileInputStream decodeStream = new FileInputStream(theFile);
            try {
                return BitmapFactory.decodeStream(decodeStream, null, o2);
            } finally {
                closeQuietly(decodeStream);
            }
        } catch (Exception e) {
            Logger.logVerbose("DAFUQ", "Exception decoding: "+e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * Reads the EXIF orientation of the file at path and returns a copy of bitmap rotated by 90,
     * 180 or 270 degrees. Any other orientation, flips included, and any EXIF read error leave the
     * rotation at 0, which still goes through createBitmap. Returns null when createBitmap throws,
     * for example on a null bitmap.
     */
    public static Bitmap rotateBitmapByExif(String path, Bitmap bitmap) {

        int rotate = 0;

        try {

            File imageFile = new File(path);

            ExifInterface exif = new ExifInterface(

                    imageFile.getAbsolutePath());

            int orientation = exif.getAttributeInt(

                    ExifInterface.TAG_ORIENTATION,

                    ExifInterface.ORIENTATION_NORMAL);



            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_270:

                    rotate = 270;

                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:

                    rotate = 180;

                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:

                    rotate = 90;

                    break;

            }

            Logger.logVerbose("", "Exif orientation: " + orientation);

        } catch (Exception e) {

            e.printStackTrace();

        }



        Matrix matrix = new Matrix();

        matrix.postRotate(rotate);

        Bitmap correctBmp = null;

        try {

            // filter true smooths the pixels when the matrix resamples them.
            correctBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (Exception e) {

        }

        return correctBmp;

    }


    /**
     * Shows a SimpleDialog with the custom layout through the framework fragment manager, under
     * the tag "dialog".
     */
    public static void showCustomDialog(Activity activity, String title, String body) {
        SimpleDialog simpleDialog = SimpleDialog.newInstance(title, body);
        simpleDialog.setLayoutRes(R.layout.phoenix_custom_dialog);
        simpleDialog.show(activity.getFragmentManager(), "dialog");
    }

    /**
     * The same listener handles both buttons and tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void showYesNoDialog(Context context, DialogInterface.OnClickListener listener, String confirmationMessage) {
        new AlertDialog.Builder(context)
                .setMessage(confirmationMessage)
                .setPositiveButton(context.getResources().getString(R.string.yes_text), listener)
                .setNegativeButton(context.getResources().getString(R.string.no_text), listener).show();
    }

    /**
     * For 0 or 1 lines it returns just the action bar height. Any other count adds the per-line
     * dimension times lines, so 3 lines give the action bar height + 3 × multiplier. The base is
     * -1 when the theme has no action bar size.
     */
    public static int getComposeBarHeight(Context context, int lines) {
        if(lines != 0 && lines != 1) {
            return getActionBarHeight(context) + context.getResources().getDimensionPixelOffset(R.dimen.compose_bar_height_multiplier) * lines;
        }

        return getActionBarHeight(context);
    }

    /**
     * Shows a centered toast with the caller's duration.
     */
    public static void showToast(Context context, String message, int duration){

        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Picks one of seven share texts with equal chance. nextInt(7) yields 0..6, so the default
     * branch never runs and the initial resId only satisfies definite assignment.
     */
    public static String getRandomShareText(Context context) {
        int rand = random.nextInt(7);

        int resId = R.string.share_secret_text_1;
        switch (rand) {
            case 0:
                resId = R.string.share_secret_text_1;
                break;
            case 1:
                resId = R.string.share_secret_text_2;
                break;
            case 2:
                resId = R.string.share_secret_text_3;
                break;
            case 3:
                resId = R.string.share_secret_text_4;
                break;
            case 4:
                resId = R.string.share_secret_text_5;
                break;
            case 5:
                resId = R.string.share_secret_text_6;
                break;
            case 6:
                resId = R.string.share_secret_text_7;
                break;
            default:
                break;
        }
        return context.getResources().getString(resId);
    }


}
