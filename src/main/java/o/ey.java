package o;

import ly.secret.android.api.SecretApi;

/**
 * Process-wide values: what the last tickle and contact sync gave (SlyService sets them), the
 * simulator switch LocationTracker reads, and the per-environment configuration strings. The
 * configuration strings carry no values here (placeholders); the staging API base is the address
 * named by the system property "api_base_url", when one is set.
 */
public class ey {

    /** Simulator mode: LocationTracker returns fixed coordinates. */
    public static boolean \u02ca = false;

    /** ClientUserStats of the last tickle ("SP"). */
    public static SecretApi.ClientUserStats \u02bb;

    /** ClientExperiments of the last tickle ("X"); every flag off until the first tickle. */
    public static SecretApi.ClientExperiments \u02bc = new SecretApi.ClientExperiments();

    /** Fishtank of the last tickle. */
    public static SecretApi.FishTank \u02bd;

    /** StatusId of the last connect-contacts reply. */
    public static String \u037a;

    /** NumFriends of the last stream-ready reply. */
    public static int \u1fbe;

    /** API base URL of the staging environment (AppConfig.getApiBaseUrl). */
    public static String \ufe73 = System.getProperty("api_base_url");

    /** Web base URL: staging (the stand-in serves the web pages under the API base), production (AppConfig.getWebBaseUrl). */
    public static String \u02cb = System.getProperty("api_base_url");
    public static String \u02ce;

    /** AppConfig.getLoginUrl: staging, production. */
    public static String \u02c9;
    public static String \u02cc;

    /** AppConfig.getSignupUrl: staging, production. */
    public static String \u02bf;
    public static String \u02c8;

    /** Crash reporter key (CrashReporter). */
    public static String \u02b9;

    /** Analytics project token: debug, release (AnalyticsTracker). */
    public static String \u02d1;
    public static String \u0640;
}
