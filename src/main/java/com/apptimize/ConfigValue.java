/*
 * Base type for configuration values that can turn themselves into JSON, with a factory that picks
 * a concrete subclass from a type field. fromJson reads the type under keys[2]; one type value
 * gives a string value read from keys[3], another gives an empty value, and anything else keeps
 * the whole object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigValue
{
    /**
     * Field names and type tags, filled by the static block below.
     */
    private static final String[] keys;

    public abstract JSONObject toJson();

    public static ConfigValue fromJson(JSONObject json) throws JSONException {
        String type = json.getString(keys[2]);
        ConfigValue result;
        if (keys[0].equals(type)) {
            result = new StringConfigValue(json.getString(keys[3]));
        } else if (keys[1].equals(type)) {
            result = new EmptyConfigValue();
        } else {
            // Any other or unknown type keeps the full JSON object instead of failing.
            result = new JsonConfigValue(json);
        }
        return result;
    }

    static {
        // Each character is XOR-ed with a key chosen by its position modulo 5, then interned.
        String[] strings = new String[4];
        String[] encoded = {"", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 103;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
        keys = strings;
    }
}
