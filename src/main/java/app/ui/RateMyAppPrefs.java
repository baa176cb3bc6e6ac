/*
 * Wraps a private SharedPreferences file that holds an app-load count and a flag for whether the
 * rate prompt is enabled.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public final class RateMyAppPrefs
{
    public SharedPreferences prefs;
    
    public RateMyAppPrefs(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("com.crittercism.ratemyapp", 0);
    }

    /**
     * Leaves prefs null, so the getters fail unless prefs is assigned first.
     */
    protected RateMyAppPrefs()
    {
    }

    public final int getNumAppLoads()
    {
        // Returns 0 when no count has been stored.
        return this.prefs.getInt("numAppLoads", 0);
    }

    public final void setRateMyAppEnabled(boolean enabled)
    {
        // commit writes synchronously and blocks until the value is stored.
        this.prefs.edit().putBoolean("rateMyAppEnabled", enabled).commit();
    }
}
