/*
 * A HashMap built for an ErrorReporter that holds an error code and its details under two keys
 * from the class's string table. The same two values are also kept as final fields.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorInfoMap extends HashMap<String, Object>
{
    final String errorCode;
    final String details;
    final ErrorReporter outer;
    private static final String[] strings;

    static {
        // The constructor puts the error code under index 1 and the details under index 0.
        final String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * HashMap accepts null values, so a null code or null details is stored as a null entry and
     * does not throw.
     */
    ErrorInfoMap(final ErrorReporter reporter, final String errorCode, final String details) {
        super();
        int counter = Logger.counter;
        this.outer = reporter;
        this.errorCode = errorCode;
        this.details = details;
        this.put(ErrorInfoMap.strings[1], this.errorCode);
        this.put(ErrorInfoMap.strings[0], this.details);
        if (Task.flag) {
            counter++;
            Logger.counter = counter;
        }
    }
}
