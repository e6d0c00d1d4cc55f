/*
 * Looks up a class and a static no-argument method by decoded names, calls the method
 * reflectively, and reports REFLECTION_FLAG to the environment's reporter when it returns true.
 * checkAndReport is the entry point, and it catches and logs each reflective failure.
 * loadFlagClass and isEnabled pass those exceptions on to their callers.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveFlags {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public static Class<?> loadFlagClass() throws ClassNotFoundException {
        return Class.forName(strings[0]);
    }

    public static boolean isEnabled() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Invoking with a null receiver and no arguments works only for a static method, and the
        // result is cast to Boolean and unboxed.
        return ((Boolean) loadFlagClass().getMethod(strings[1], new Class[0]).invoke(null, new Object[0])).booleanValue();
    }

    public static void checkAndReport(Environment2 environment) {
        try {
            if (isEnabled()) {
                environment.getReporter().report(EventType2.REFLECTION_FLAG);
            }
        } catch (ClassNotFoundException e) {
            // Each of the four checked failures is logged at debug level with its own message and
            // swallowed, so a missing class or method never stops the caller.
            Logger.debug(ReflectiveFlags.class.getSimpleName(), strings[5], e);
        } catch (NoSuchMethodException e) {
            Logger.debug(ReflectiveFlags.class.getSimpleName(), strings[4], e);
        } catch (IllegalAccessException e) {
            Logger.debug(ReflectiveFlags.class.getSimpleName(), strings[2], e);
        } catch (InvocationTargetException e) {
            Logger.debug(ReflectiveFlags.class.getSimpleName(), strings[3], e);
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
