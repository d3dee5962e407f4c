// Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (the embedded web renderer): the
// renderer-wide switches. It keeps what it is told; XWalkView applies them to each page it loads.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

    private static final Map<String, Boolean> values = new HashMap<>();

    public static void setValue(String key, boolean enabled) {
        values.put(key, enabled);
    }

    static boolean getValue(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
