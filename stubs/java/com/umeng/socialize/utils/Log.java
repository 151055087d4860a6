// Stand-in for the UMeng debug log: writes to android.util.Log under the tag "umeng".
package com.umeng.socialize.utils;

public class Log {
    public static void d(String msg) {
        android.util.Log.d("umeng", String.valueOf(msg));
    }
}
