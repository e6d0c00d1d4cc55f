/*
 * Turns one JSON object into an ordered list of Experiment instances: a FirstAction and StepAction
 * entries from one array, ScreenAction entries from a second array, and a RawAction wrapping the
 * whole object when two keys are both present. Every JSON key and the log message come from the
 * static STRINGS table, which class initialization fills before parse can run. When
 * Experiment.skipCheck is set, the first action is built from null and each array adds at most one
 * further entry.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListParser {
    private static final String TAG;
    private static final String[] STRINGS;

    static {
        // Slot i of STRINGS receives the result for encoded[i], so the two arrays must keep the
        // same length.
        String[] strings = new String[7];
        // Encoded string table; every character is XOR-ed with a rotating five-value key.
        String[] encoded = {"", "", "", "", "", "", ""};
        for (int entry = 0; entry < encoded.length; entry++) {
            char[] chars = encoded[entry].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key cycles with period five, so position 7 uses the same key as position 2
                // (7 % 5 = 2, key 61).
                switch (position % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 21;
                        break;
                    case 2:
                        key = 61;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 42;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interning makes equal keys share one String instance.
            strings[entry] = new String(chars).intern();
        }
        STRINGS = strings;
        TAG = ActionListParser.class.getSimpleName();
    }

    public static List<Experiment> parse(JSONObject json) throws JSONException {
        boolean skip = Experiment.skipCheck;
        List<Experiment> experiments = new ArrayList<>();
        if (json.has(STRINGS[5])) {
            JSONArray steps = json.getJSONArray(STRINGS[1]);
            int position = 0;
            // An empty array yields null here instead of letting getJSONObject(0) throw a
            // JSONException.
            JSONObject firstAction = steps.length() <= position ? null : steps.getJSONObject(position);
            // A first element that validates is consumed, so the step loop starts at index 1;
            // otherwise it stays and is parsed as a step, e.g. three elements with an invalid
            // first give FirstAction(null) plus three StepActions.
            if (FirstAction.isValid(firstAction)) {
                position++;
                if (skip) {
                    firstAction = null;
                }
            } else {
                firstAction = null;
            }
            // A FirstAction is added whenever the step key exists, even when it wraps null.
            experiments.add(new FirstAction(firstAction));
            while (position < steps.length()) {
                StepAction step = new StepAction(steps.getJSONObject(position));
                experiments.add(step);
                // Deprecated steps are still kept in the list; they only cause an info log.
                if (step.getType().equals(ActionTypes.DEPRECATED)) {
                    Logger.info(TAG, STRINGS[4]);
                }
                position++;
                if (skip) {
                    break;
                }
            }
        }
        if (json.has(STRINGS[0])) {
            JSONArray screens = json.getJSONArray(STRINGS[3]);
            for (int index = 0; index < screens.length(); index++) {
                experiments.add(new ScreenAction(screens.getJSONObject(index)));
                if (skip) {
                    break;
                }
            }
        }
        // RawAction receives the whole object, not a sub-array.
        if (json.has(STRINGS[2]) && json.has(STRINGS[6])) {
            experiments.add(new RawAction(json));
        }
        // The list keeps the order first action, steps, screens, raw action, and is empty when
        // none of the keys exist.
        return experiments;
    }
}
