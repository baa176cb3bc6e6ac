/*
 * Holds whether the user opted out, and loads that flag from a preference store. The loader parses
 * a JSON string. If the string parses and its optOutStatusSet flag is true, the optOutStatus flag
 * is used. Otherwise the boolean under the older setting key is used.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

public final class OptOutStatus
{
    private boolean optedOut;
    private boolean statusSet;

    public OptOutStatus(boolean paramBoolean)
    {
        this.optedOut = paramBoolean;
        // Every constructed instance is marked set, including one built from the fallback value.
        this.statusSet = true;
    }

    public final synchronized boolean getOptedOut()
    {
        return this.optedOut;
    }

    public static final class OptOutStatusLoader
    {
    	public static OptOutStatus load(PreferenceStore prefs)
        {
        	String optOutStatusJson = prefs.getString(SettingKey.OPT_OUT_STATUS_SETTING.getPreferencesName(), SettingKey.OPT_OUT_STATUS_SETTING.getKey());
        	JSONObject optOutStatusObj = null;
        	if (optOutStatusJson != null)
        	{
        		try
        		{
        			optOutStatusObj = new JSONObject(optOutStatusJson);
        		}
        		catch (JSONException je)
        		{
		               // Malformed JSON is reported and then treated like a missing string, which
		               // leads to the older-setting fallback.
		               ErrorReporter.onIgnoredError();
				}
        	}
        	
        	boolean statusSet;
        	// For example, {"optOutStatusSet":true,"optOutStatus":true} gives opted out, but
        	// {"optOutStatus":true} has no set flag and falls back.
        	if (optOutStatusObj != null)
        		statusSet = optOutStatusObj.optBoolean("optOutStatusSet", false);
        	else
        		statusSet = false;
        	boolean optedOut;
        	if (statusSet)
        	{
        		// statusSet is true only when optOutStatusObj is non-null, so this dereference
        		// cannot be null.
        		optedOut = optOutStatusObj.optBoolean("optOutStatus", false);
        	}
        	else
        	{
        		// Fall back to the setting stored by older versions
        		optedOut = prefs.getBoolean(SettingKey.OLD_OPT_OUT_STATUS_SETTING.getPreferencesName(), SettingKey.OLD_OPT_OUT_STATUS_SETTING.getKey());
        	}
        	OptOutStatus status = new OptOutStatus(optedOut);
        	return status;
        }
    }
}
