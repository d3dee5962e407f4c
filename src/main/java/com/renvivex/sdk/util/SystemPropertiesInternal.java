/*
 * Reads Android system properties through reflection on `android.os.SystemProperties`.
 * `getBoolean` builds on `get` by passing the default value as a string and parsing the result.
 */
package com.renvivex.sdk.util;

import java.lang.reflect.Method;

class SystemPropertiesInternal {

    static String get(String key, String defVal) {
        String ret = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // `get` is static, so the object passed to `invoke` is ignored.
            ret = (String) get.invoke(c, key, defVal);
        } catch (Exception e) {
            // On any reflection failure the message is logged and null is returned, not `defVal`.
            RLog.e("SystemPropertiesInternal", e.getMessage());
        }
        return ret;
    }

    static boolean getBoolean(String key, boolean defVal) {
        String value = get(key, String.valueOf(defVal));
        // `Boolean.valueOf` gives true only for "true" in any case; null, "1" or "yes" give false.
        // Because of that, a failed read yields false even when `defVal` is true.
        return Boolean.valueOf(value);
    }

}
