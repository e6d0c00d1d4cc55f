/*
 * A JSON object filled at construction with seven integer entries, whose keys come from the
 * class's string table. One entry is 1 or 0 depending on Bootstrap.isEnabled(), and the other six
 * are fixed numbers. Any JSONException from put propagates out of the constructor, so a partly
 * filled object is never returned to the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoJson extends JSONObject
{
    final DeviceInfoBuilder outer;
    private static final String[] strings;
    
    DeviceInfoJson(final DeviceInfoBuilder builder) throws JSONException {
        super();
        this.outer = builder;
        this.put(DeviceInfoJson.strings[6], 4);
        // The flag is stored as the integer 1 or 0, not as a JSON boolean, like the other entries.
        int enabled;
        if (Bootstrap.isEnabled()) {
            enabled = 1;
        }
        else {
            enabled = 0;
        }
        this.put(DeviceInfoJson.strings[1], enabled);
        this.put(DeviceInfoJson.strings[5], 2);
        this.put(DeviceInfoJson.strings[2], 1);
        this.put(DeviceInfoJson.strings[4], 1);
        this.put(DeviceInfoJson.strings[3], 2);
        this.put(DeviceInfoJson.strings[0], 1);
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }
    
    static {
        // There are seven keys, indexed 0 to 6; the constructor uses each index once.
        final String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
    }
}
