/*
 * Registers one toggleable Boolean property for AbsListView with a ViewMatcher, taking its name
 * and setter name from the class's unmasked string table.
 */
package com.apptimize;

import android.widget.AbsListView;

public class ViewRegistrar {

    private static final String[] strings;

    // strings are stored XOR-masked and unmasked at class load
    static {
        // Uses the same five-key XOR unmasking as the other string tables, and each result is
        // interned.
        String[] decoded = { "", "" };
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public static void registerOptions(ViewMatcher registry) {
        // strings[0] names the property, and strings[1] names the AbsListView method with one
        // boolean parameter that MethodSetter binds.
        registry.add(ViewProperty.create(strings[0], ActionTypes.TOGGLE, ValueType.of(Boolean.class), MethodSetter.forMethod(AbsListView.class, boolean.class, strings[1])));
    }

}
