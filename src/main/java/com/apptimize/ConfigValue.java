package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigValue
{
    private static final String[] s;

    public abstract JSONObject toJson();

    public static ConfigValue fromJson(JSONObject obj) throws JSONException {
        String type = obj.getString(s[2]);
        ConfigValue result;
        if (s[0].equals(type)) {
            result = new StringConfigValue(obj.getString(s[3]));
        } else if (s[1].equals(type)) {
            result = new EmptyConfigValue();
        } else {
            result = new JsonConfigValue(obj);
        }
        return result;
    }

    static {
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
        s = strings;
    }
}
