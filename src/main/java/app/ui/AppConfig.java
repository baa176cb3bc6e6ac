/*
 * Holds the package name and environment name in static fields for the whole process, and maps the
 * environment to URLs and identifiers. Each value is either a literal or a static String field
 * that is read by reflection from a class loaded by name. The static initializer calls configure
 * once when the class loads, and any later configure call changes what every getter returns from
 * then on. Methods that catch Throwable pass reflective failures on, undeclared, through
 * sneakyThrow, while getWebBaseUrl and getLoginUrl declare the checked reflective exceptions
 * instead.
 */
package app.ui;

import android.content.Context;

public class AppConfig {
    private static String packageName = null;
    private static String environment = null;
    private static boolean debugEnabled = false;

    static {
        // Runs when the class loads, so these settings apply until configure is called again. A run
        // against a server of its own names that server in the system property "api_base_url",
        // which selects staging (o.ey holds the same property as the staging API base).
        configure("ly.secret.android", System.getProperty("api_base_url") == null ? "production" : "staging");
    }

    /**
     * Overwrites both settings without checking them; a null environment makes every URL getter
     * throw NullPointerException, because a switch on a String dereferences it.
     */
    public static void configure(String packageName, String environment) {
        AppConfig.packageName = packageName;
        AppConfig.environment = environment;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getApiBaseUrl() {
        try {
            // Any environment other than "production", an unknown name included, takes the
            // reflective staging branch.
            switch (environment) {
                case "production":
                    return "https://api.backend.example";
                case "staging":
                default:
                    return (String) ReflectLoader.loadClass("o.ey").getField("\ufe73").get(null);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String getWebBaseUrl() throws IllegalAccessException, NoSuchFieldException {
        switch (environment) {
            case "production":
                return (String) ReflectLoader.loadClass("o.ey").getField("\u02ce").get(null);
            case "staging":
            default:
                return (String) ReflectLoader.loadClass("o.ey").getField("\u02cb").get(null);
        }
    }

    /**
     * debugEnabled is assigned only by its initializer in this class, so this returns false.
     */
    public static boolean isDebugBuild() {
        return debugEnabled;
    }

    public static String getConfiguredPackageName() {
        return packageName;
    }

    public static String getLoginUrl(Context context) throws IllegalAccessException, NoSuchFieldException {
        // Here the fallback runs the other way: an unrecognized environment reads the production
        // field, as in getSignupUrl. GcmRegistry uses this result as its GCM sender ID, and the
        // Context argument is not read.
        switch (environment) {
            case "staging":
                return (String) ReflectLoader.loadClass("o.ey").getField("\u02c9").get(null);
            case "production":
            default:
                return (String) ReflectLoader.loadClass("o.ey").getField("\u02cc").get(null);
        }
    }

    public static String getSignupUrl(Context context) {
        try {
            switch (environment) {
                case "staging":
                    return (String) ReflectLoader.loadClass("o.ey").getField("\u02bf").get(null);
                case "production":
                default:
                    return (String) ReflectLoader.loadClass("o.ey").getField("\u02c8").get(null);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
