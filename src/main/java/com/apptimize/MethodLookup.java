package com.apptimize;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Finds a declared method by its parameter types alone, where the caller's method name is blank.
 * Where several share those types, the first by name is taken.
 */
final class MethodLookup {

    private MethodLookup() {
    }

    static Method byTypes(Class<?> owner, Class<?>... types) throws NoSuchMethodException {
        Method found = null;
        for (Method m : owner.getDeclaredMethods()) {
            if (m.isSynthetic() || !Arrays.equals(m.getParameterTypes(), types)) {
                continue;
            }
            if (found == null || m.getName().compareTo(found.getName()) < 0) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(owner.getName() + Arrays.toString(types));
        }
        found.setAccessible(true);
        return found;
    }
}
