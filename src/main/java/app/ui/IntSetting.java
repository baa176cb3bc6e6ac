/*
 * Holds an int setting, returns it boxed as an Integer and writes it to a preference store under
 * the given uuid and name.
 */
package app.ui;

public final class IntSetting implements Setting
{
    public int value;

    public IntSetting(int value) 
    {
        this.value = value;
    }

    public final Object getValue()
    {
        return Integer.valueOf(this.value);
    }
    
    public final synchronized void store(PreferenceStore prefs, String uuid, String prefName)
    {
    	prefs.putInt(uuid, prefName, this.value);
    }
}
