/*
 * Immutable pair of ints read from a two-element JSON array and written back in the same [min,
 * max] order. fromJson accepts only arrays of length 2 whose first value is not greater than the
 * second, so every instance has min <= max. The error messages come from the strings table filled
 * in the static block.
 */
package com.apptimize;

import org.json.JSONArray;

public class IntRange {
    private final int min;
    private final int max;
    private static final String[] strings;

    static {
        strings = new String[] { decode(""), decode(""), decode("") };
    }

    private IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntRange fromJson(JSONArray json) {
        try {
            // For example, [3, 7] passes this check, while [3] or [3, 7, 9] throw
            // InvalidStateException.
            if (json.length() != 2) {
                throw new InvalidStateException(strings[1]);
            }
            int min = json.getInt(0);
            int max = json.getInt(1);
            // Equal bounds such as [5, 5] are accepted, while [7, 3] is rejected.
            if (min > max) {
                throw new InvalidStateException(strings[0] + min + strings[2] + max);
            }
            return new IntRange(min, max);
        } catch (Throwable throwable) {
            // sneakyThrow never returns. The outer throw lets the compiler see that this path ends
            // the method.
            throw sneakyThrow(throwable);
        }
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        json.put(min);
        json.put(max);
        return json;
    }

    public int getMin() { return min; }

    public int getMax() { return max; }

    // Rethrows any exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // XORs each character with a rotating five-value key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index. Indexes 0 to 4 use 3, 114, 34, 68 and 66, and index 5
            // starts again at 3.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 66;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
