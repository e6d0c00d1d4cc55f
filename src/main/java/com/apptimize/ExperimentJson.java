/*
 * JSON object that describes one experiment result. The constructor fills three keys from the
 * owning ExperimentData: the experiment info converted by ExperimentInfo.create, then the
 * experiment name and the variant name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ExperimentJson extends JSONObject {
    final ExperimentData owner;
    private static final String[] keys = {decode(""), decode(""), decode("")};

    // Reverses the string obfuscation: each char is XORed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ExperimentJson(ExperimentData owner) throws JSONException {
        this.owner = owner;
        // Any JSONException from put leaves the constructor. In org.json, putting a null value
        // removes the key instead of storing it, so a null name leaves that key absent.
        put(keys[2], ExperimentInfo.create(this.owner.info));
        put(keys[0], this.owner.experimentName);
        put(keys[1], this.owner.variantName);
    }
}
