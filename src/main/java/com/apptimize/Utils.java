/*
 * Static helpers used across the library. They count non-null arguments, filter a map by key type,
 * format an exception with its stack trace, and delete a file tree. They also provide null-safe
 * and numeric-aware equality and read the first token of a text file. Log and format text comes
 * from the strings table built by decode and is looked up by index.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the string obfuscation: each char is XORed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getLabel() {
        return strings[1];
    }

    /**
     * For example, countNonNull(a, null, b) returns 2. Passing a null array itself, rather than
     * null elements, throws NullPointerException at the loop.
     */
    public static int countNonNull(Object... stuff) {
        int result = 0;
        for (Object o : stuff)
            if (o != null) {
                result++;
            }
        return result;
    }

    /**
     * Given a map, return a new map with only those elements where the keys are of the given type.
     */
    public static <T, U extends T, V> Map<U, V> filterByType(Map<T, V> input, Class<U> clazz) {
        Map<U, V> result = new HashMap<U, V>();
        for (Map.Entry<T, V> e : input.entrySet()) {
            // isInstance is false for null, so a null key is never copied. For example, keys 1,
            // "a" and 2L filtered with Integer.class keep only 1.
            if (clazz.isInstance(e.getKey())) {
                result.put(clazz.cast(e.getKey()), e.getValue());
            }
        }
        return result;
    }

    public static String stackTraceToString(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The first line joins the class name and message with a separator from the table.
        // printStackTrace then writes its own header line and the frames below it.
        printWriter.println(e.getClass().getName() + strings[0] + e.getMessage());
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    public static void deleteRecursively(File folder) {
        // Children are deleted first, because File.delete does not remove a directory that still
        // has contents.
        if (folder.isDirectory()) {
            for (File f : folder.listFiles()) {
                if (f != null) {
                    deleteRecursively(f);
                }
            }
        }
        // Also reached for a plain file, so a file path is deleted directly.
        folder.delete();
    }

    /**
     * Two nulls are equal, and a null never equals a non-null.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    // Compare two values.  If both values are numeric, then they are compared numerically
    // instead of using the normal equals() method.
    public static boolean equalsNumeric(Object a, Object b) {
        // Integer 1 and Long 1L are unequal under equals, so two numbers of any boxed types go to
        // NumberComparator instead.
        if (a instanceof Number && b instanceof Number) {
            return NumberComparator.equal((Number) a, (Number) b);
        } else {
            return equalsNullSafe(a, b);
        }
    }

    public static String readFirstToken(File file) {
        String key = null;
        // allowThreadDiskReads lifts the disk-read check for this thread and returns the previous
        // policy. The outer finally restores that policy even if reading fails.
        StrictMode.ThreadPolicy policyAllowAll = StrictMode.allowThreadDiskReads();
        try {
            if (file.exists()) {
                Logger.debug(TAG, strings[4] + file.getAbsolutePath());
                Scanner scanner = null;
                try {
                    scanner = new Scanner(file, strings[6]).useDelimiter(strings[7]);
                    // An existing file with no token yields an empty string. A missing file or a
                    // read error leaves key null.
                    key = scanner.hasNext() ? scanner.next().trim() : "";
                } catch (Exception e) {
                    Logger.error(TAG, strings[8] + file.getAbsolutePath(), e);
                } finally {
                    // scanner is still null if the constructor threw, so close is guarded.
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                Logger.debug(TAG, strings[2] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(policyAllowAll);
        }
        // Runs on every path, including the cases where key is null.
        Logger.debug(TAG, strings[5] + file.getAbsolutePath() + strings[3] + key + "");
        return key;
    }
}
