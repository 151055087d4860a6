/*
 * Null-tolerant readers of Intent extras for int, String, char, boolean, double, long and float.
 * Each type has two forms. getXxxExtra reads through the Intent after a hasExtra check, and
 * getExtras2Xxx reads from the extras Bundle after checking that it exists. Both return the
 * default when the intent is null or the value is absent. Each overload without a default uses 0,
 * '\0', false or the empty string.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Intent;

/**
 * Lint's NewApi check is suppressed for the whole class, including Bundle getters that take a
 * default value.
 */
@SuppressLint("NewApi")
public class IntentUtils {
    /**
     * Holds the last value getStringExtra read, possibly null, and is shared by every caller.
     */
    public static String mStrValue;
    /**************************intent相关********************************/
    public static int getIntExtra(Intent intent ,String name, int defaultValue){
        // Intent getters already return the default for a missing key, so the check mainly guards
        // a null intent. A key holding another type also yields the default.
        return null != intent && intent.hasExtra(name) ? intent.getIntExtra(name, defaultValue):defaultValue;
    }
    public static int getIntExtra(Intent intent ,String name){
        return getIntExtra(intent, name,0);
    }
    public static int getExtras2Int(Intent intent ,String name,int defaultValue){
        // getExtras() is null when the intent carries no extras at all, which also returns
        // defaultValue.
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getInt(name, defaultValue):defaultValue;
    }
    public static int getExtras2Int(Intent intent ,String name){
        return getExtras2Int(intent, name,0);
    }

    public static String getStringExtra(Intent intent ,String name, String defaultValue){
        if(null != intent && intent.hasExtra(name)){
            // getStringExtra gives null for a key mapped to null, and that keeps defaultValue;
            // getStringExtra(i, k, "x") then returns "x".
            mStrValue = intent.getStringExtra(name);
            if( null != mStrValue){
                defaultValue = mStrValue;
            }
        }
        return defaultValue;
    }
    public static String getStringExtra(Intent intent ,String name){
        return getStringExtra(intent, name,"");
    }
    public static String getExtras2String(Intent intent ,String name,String defaultValue){
        // Bundle.getString with a default also returns the default for a key mapped to null,
        // matching getStringExtra above.
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getString(name, defaultValue):defaultValue;
    }
    public static String getExtras2String(Intent intent ,String name){
        return getExtras2String(intent, name,"");
    }

    public static char getCharExtra(Intent intent ,String name, char defaultValue){
        return null != intent && intent.hasExtra(name) ? intent.getCharExtra(name, defaultValue):defaultValue;
    }
    public static char getCharExtra(Intent intent ,String name){
        // '\0' is the char default, as 0 is for the numeric readers.
        return getCharExtra(intent, name,'\0');
    }
    public static char getExtras2Char(Intent intent ,String name,char defaultValue){
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getChar(name, defaultValue):defaultValue;
    }
    public static char getExtras2Char(Intent intent ,String name){
        return getExtras2Char(intent, name,'\0');
    }

    public static boolean getBooleanExtra(Intent intent ,String name, boolean defaultValue){
        return null != intent && intent.hasExtra(name) ? intent.getBooleanExtra(name, defaultValue):defaultValue;
    }
    public static boolean getBooleanExtra(Intent intent ,String name){
        return getBooleanExtra(intent, name,false);
    }
    public static boolean getExtras2Boolean(Intent intent ,String name,boolean defaultValue){
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getBoolean(name, defaultValue):defaultValue;
    }
    public static boolean getExtras2Boolean(Intent intent ,String name){
        return getExtras2Boolean(intent, name,false);
    }

    public static double getDoubleExtra(Intent intent ,String name, double defaultValue){
        return null != intent && intent.hasExtra(name) ? intent.getDoubleExtra(name, defaultValue):defaultValue;
    }
    public static double getDoubleExtra(Intent intent ,String name){
        // The int literal 0 widens to 0.0 here, and to 0L and 0f in the long and float readers.
        return getDoubleExtra(intent, name,0);
    }
    public static double getExtras2Double(Intent intent ,String name,double defaultValue){
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getDouble(name, defaultValue):defaultValue;
    }
    public static double getExtras2Double(Intent intent ,String name){
        return getExtras2Double(intent, name,0);
    }

    public static long getLongExtra(Intent intent ,String name, long defaultValue){
        return null != intent && intent.hasExtra(name) ? intent.getLongExtra(name, defaultValue):defaultValue;
    }
    public static long getLongExtra(Intent intent ,String name){
        return getLongExtra(intent, name,0);
    }
    public static long getExtras2Long(Intent intent ,String name,long defaultValue){
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getLong(name, defaultValue):defaultValue;
    }
    public static long getExtras2Long(Intent intent ,String name){
        return getExtras2Long(intent, name,0);
    }

    public static float getFloatExtra(Intent intent ,String name, float defaultValue){
        return null != intent && intent.hasExtra(name) ? intent.getFloatExtra(name, defaultValue):defaultValue;
    }
    public static float getFloatExtra(Intent intent ,String name){
        return getFloatExtra(intent, name,0);
    }
    public static float getExtras2Float(Intent intent ,String name,float defaultValue){
        return null != intent && null !=intent.getExtras() ? intent.getExtras().getFloat(name, defaultValue):defaultValue;
    }
    public static float getExtras2Float(Intent intent ,String name){
        return getExtras2Float(intent, name,0);
    }
}
