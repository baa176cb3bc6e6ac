package app.ui;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide cache of per-language string maps added at runtime. Strings not found there fall
 * back to the app's resources.
 */
public class LocalizedStrings {
    private Resources resources;
    private final HashMap<String, HashMap<String, String>> stringCache;
    private String currentLanguage;
    /**
     * Matches a {{name}} placeholder and captures the name.
     */
    public final static Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{\\{([a-zA-z]+)\\}\\}");
    private HashMap<String, String> currentStrings;
    private static LocalizedStrings sInstance;
    /**
     * Static, but filled in the constructor, so resolveLanguage needs an instance to have been
     * created first.
     */
    private static ArrayList<String> supportedLanguages;
    private Context context;

    public static LocalizedStrings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalizedStrings(context);
        }

        return sInstance;
    }

    private LocalizedStrings(Context context) {
        this.resources = context.getResources();
        stringCache = new HashMap<String, HashMap<String, String>>();
        supportedLanguages = new ArrayList<String>();
        supportedLanguages.add("en");
        supportedLanguages.add("pt");
        supportedLanguages.add("ru");
        supportedLanguages.add("nl");

        this.context = context;

        reloadLanguage();
    }

    /**
     * loadCurrentStrings makes sure the language has an entry, so currentStrings is non-null
     * afterwards.
     */
    public void reloadLanguage() {
        currentLanguage = RegionManager.getInstance(this.context).getLanguage();
        currentStrings = null;
        loadCurrentStrings();
        currentStrings = stringCache.get(currentLanguage);
    }

    /**
     * Each entry replaces a whole language map rather than merging into it. getString reloads
     * currentStrings on every call, so the replacement takes effect there.
     */
    public void addStrings(HashMap<String, HashMap<String, String>> languages) {
        if (languages == null) {
            return;
        }

        for (Map.Entry<String, HashMap<String, String>> entry : languages.entrySet()) {
            stringCache.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Inserts params into a string at the locations marked in that string by {{paramName}}
     *
     * @param resourceId  The resource ID of the string to retrieve
     * @param stringParts One or more strings to include in the returned string.
     *                    <p/>
     *                    A single string replaces the first {{paramName}} found. Otherwise the strings are
     *                    read as pairs of a param name and its value, for example
     *                    getFormattedString(R.string.some_string, "Link", "https://app.example/link.html"),
     *                    which replaces {{Link}} with "https://app.example/link.html". Pairs are applied in order.
     * @return The string with all instances of params replaced with their parameterized paired values, if any.
     */
    public String getFormattedString(int resourceId, String... stringParts) {
        if (stringParts == null || stringParts.length == 0) {
            return getString(resourceId);
        }

        // One argument replaces every occurrence of the first placeholder found, and null counts
        // as "". For example, "Hi {{name}}, {{name}}" with "Ann" gives "Hi Ann, Ann".
        if (stringParts.length == 1) {
            String origString = getString(resourceId);
            String replaceWith = stringParts[0] != null ? stringParts[0] : "";
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(origString);

            if (matcher.find()) {
                String foundFirst = matcher.group();
                return origString.replace(foundFirst, replaceWith);
            }

            return origString;
        }

        // An odd number of arguments above one is rejected.
        if (stringParts.length % 2 != 0) {
            throw new IllegalArgumentException("Uneven number of string parameters.");
        }

        String origString = getString(resourceId);
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(origString);
        int index = 0;

        // Each placeholder found in the original text uses up one name/value pair. The name goes
        // into a regular expression as given. Example: "{{A}} and {{B}}" with "A","1","B","2"
        // gives "1 and 2".
        while (matcher.find()) {
            if (index > (stringParts.length - 1)) {
                // This means the number of params expected in the string was not provided.
                // Or, somewhat unlikely, there were non-param elements that appeared out of order in the input string.
                throw new IllegalArgumentException("Incorrect number of arguments for string " + origString);
            }

            String regularExpression = "\\{\\{(" + stringParts[index++] + ")\\}\\}";

            // quoteReplacement keeps '$' and '\' in values literal.
            String replaceWith = Matcher.quoteReplacement(stringParts[index++]);
            origString = origString.replaceFirst(regularExpression, replaceWith);
        }

        return origString;
    }

    public String getString(int resourceId) {
        // 0 is never a valid resource id, so it yields null.
        if (resourceId == 0) {
            return null;
        }

        loadCurrentStrings();

        // Uses the resource name itself as the key.
        String key = resources.getResourceEntryName(resourceId);

        // Keys are lower-cased resource entry names, so maps added at runtime must use lower-case
        // keys.
        if (currentStrings.containsKey(key.toLowerCase())) {
            return currentStrings.get(key.toLowerCase());
        }

        return resources.getString(resourceId);
    }

    /**
     * Returns the argument when it is one of the four listed codes, otherwise "en". The comparison
     * is case-sensitive.
     */
    public String resolveLanguage(String country) {
        if (supportedLanguages.contains(country)) {
            return country;
        } else {
            return "en";
        }
    }

    // Constructs the current strings object when necessary.
    private void loadCurrentStrings() {
        // An unknown language gets an empty cached map, so getString falls back to resources.
        currentStrings = stringCache.get(currentLanguage);

        if (currentStrings == null) {
            currentStrings = new HashMap<String, String>();
            stringCache.put(currentLanguage, currentStrings);
        }
    }
}
