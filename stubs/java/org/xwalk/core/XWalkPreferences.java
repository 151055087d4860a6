// Stand-in for the Crosswalk preferences: app-wide switches by key ("enable-javascript",
// "allow-universal-access-from-file") that XWalkView applies when it loads a page.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    private static final Map<String, Boolean> VALUES = new HashMap<>();

    public static void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    static boolean getValue(String key, boolean defaultValue) {
        Boolean value = VALUES.get(key);
        return value == null ? defaultValue : value;
    }
}
