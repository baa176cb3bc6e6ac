/*
 * Holds the package name and environment name in static fields, which the static initializer sets
 * to production and setConfig can replace. From the environment it derives the server base
 * address, the app name and the tagline. Each switch treats an unknown environment like a known
 * one: the base address falls back to staging, while the name and tagline fall back to the
 * production strings.
 */
package ly.secret.android.utils;

import android.content.Context;

import ly.secret.android.R;

public class BuildUtil {
	private static String packageName;
	private static String environment;
    static {
    	setConfig("ly.secret.android", "production");
    }

	/**
	 * Overwrites both values; the getters read them on every call, so the change takes effect
	 * immediately.
	 */
	public static void setConfig(String packageNameIn, String environmentIn){
    	packageName = packageNameIn;
    	environment = environmentIn;
    }
    public static String getPackageName(){
    	return packageName;
    }
    public static String getBaseUrl(){
    	String result;
    	switch (environment){
    		case "production":
    			result = "https://www.service.example";
    			break;
    		case "staging":
    		default:
    			result = "http://staging.service.example";
    	}
    	return result;
    }
    public static boolean isBetaBuild(){
		return !"release".equals("beta") && !"release".equals("production"); 
	}
    public static boolean isProduction(){
    	return "production".equals(environment);
    }
    public static boolean isDebugBuild(){
		return false; 
	}
    public static String getAppId(){
    	return BuildUtil.getPackageName();
    }
    public static String getAppName(Context context){
    	String result;
    	switch (environment){
    		case "staging":
    			result = context.getString(R.string.app_name_beta);
    			break;
    		case "production":
    		default:
    			result = context.getString(R.string.app_name);
    	}
    	return result;
    }
    public static String getAppTagline(Context context){
    	String result;
    	switch (environment){
    		case "staging":
        		result = context.getString(R.string.app_tagline_beta);
    			break;
    		case "production":
    		default:
        		result = context.getString(R.string.app_tagline);
    	}
    	return result;
    }
}
