package selmelia.classbrand.android.activity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps the app's static fields between tests of one sandbox; a board starts a new
 * process. Puts HomeActivity's static state back to how a new process finds it.
 */
final class FreshProcess {
    static void reset() throws Exception {
        for (Field field : HomeActivity.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(null, type == boolean.class ? Boolean.FALSE : type == long.class ? Long.valueOf(0)
                    : type == String.class ? "" : null);
        }
    }
}
