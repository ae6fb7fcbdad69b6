/*
 * Sets up app-wide state when the process starts and offers static helpers over the default
 * SharedPreferences. onCreate stores the application in the static ctx, then initializes
 * EmbeddedValues and RegionAdapter with it. Helpers that take no Context parameter read ctx, so
 * they must run only after onCreate has assigned it. Each helper reloads the preferences into the
 * shared static SP or SPE fields, so those fields hold whatever the most recent call left.
 */
package ml.cdcevpn.android;

import adrt.ADRTLogCatReader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;

import ml.cdcevpn.android.base.RegionAdapter;
import ml.cdcevpn.android.core.EmbeddedValues;

    public class CDCEApplication extends Application{

	public static final String isVERSION = "v3.1";
	public static final String isRELEASE = "Beta";
	public static final String isBUILD = "Build 10";
	public static final String isSERVER_VERSION = "146";
	/**
	 * A space, an em dash and a space.
	 */
	public static final String SEPERATOR1 = " \u2014 ";
	public static final String SEPERATOR2 = "/";	
	public static final String STATUS_TIME = "[--:--:--]";
	
	public static final String LEGACY_SERVER_ENTRY_FILENAME = "CDCE.ServerEntry.json";

	public static final int MAX_LEGACY_SERVER_ENTRIES = 100;
   
	public static SharedPreferences SP;
	public static SharedPreferences.Editor SPE;
	protected boolean m_firstRun = true;
	public static Context ctx;
	static {
	    // Runs when the class loads, before any activity is created, so the app's theme follows
	    // the system day/night setting.
	    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	@Override
	public void onCreate(){
        ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate();
        // ctx is set before the initializers run so they and the Context-free helpers can use it.
        ctx = this;
        if (m_firstRun)
        {
            EmbeddedValues.initialize(ctx);
            RegionAdapter.initialize(ctx);
        }
	}
	
    /**
     * Returns the stored string, or the given value when the key is absent.
     */
    public static String getPrefString(Context ctx, String key, String value)
    {
    	SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        return SP.getString(key, value);
    }
    
    public static int getPrefInt(Context ctx, String key, int value)
    {
    	SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        return SP.getInt(key, value);
    }
    
    public static void setPrefInt(String key, int value)
    {
        // commit() writes to storage synchronously, so the new value is persisted before this
        // method returns.
        SPE = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        SPE.putInt(key, value);
        SPE.commit();
    }

    /**
     * Uses this instance rather than the static ctx, so it works without relying on onCreate
     * having run.
     */
    public String getServerString(String key, String value)
    {
    	SP = PreferenceManager.getDefaultSharedPreferences(this);
        return  SP.getString(key, value);
    }
    
    public static boolean getPrefsBool(String key, boolean value) {
        SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        return SP.getBoolean(key, value);
    }
    
    public static void setPrefString(String key, String value) {
    	SPE = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		SPE.putString(key, value);
        SPE.commit();
    }
	
    // Removes the given key from the default preferences.
    public static void removePref(String key)
    {
        SPE = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        SPE.remove(key);
        SPE.commit();
    }

    public static void setPrefBool(String key, boolean value)
    {
        SPE = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        SPE.putBoolean(key, value);
        SPE.commit();
    }
	@Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }
	
	@Override
	public void onTerminate(){
	    super.onTerminate();
	}
}
