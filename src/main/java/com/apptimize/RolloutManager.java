/*
 * Decides a single process-wide rollout level from a UUID string, a Stateful source of flags and a
 * level read from a file, and keeps it in static fields that the query methods read. initialize
 * resets the level to DISABLED and loads the cached level, then returns early if the id is not a
 * UUID. After that, a cached level other than NONE always wins. Otherwise a level is assigned by
 * turning the UUID's low 28 bits into a fraction and comparing it with each level's threshold.
 * isActive, isLimited, isFull and getStateValue only read the current level.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {

    /**
     * Stays NONE until initialize runs, which sets DISABLED first so that an invalid id leaves
     * DISABLED.
     */
    private static RolloutLevel state = RolloutLevel.NONE;
    private static RolloutLevel cachedState = RolloutLevel.NONE;

    private static final String tag = RolloutManager.class.getSimpleName();
    private static final String[] strings;

    // strings are stored XOR-masked and unmasked at class load
    static {
        String[] decoded = { "", "", "", "", "" };
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public static void initialize(Context context, String uniqueId, Stateful stateful) {
        state = RolloutLevel.DISABLED;
        loadState(context);
        UUID uuid;
        // An unparsable id returns before any bucketing or logging, leaving the level DISABLED.
        try { uuid = UUID.fromString(uniqueId); } catch (Exception e) { return; }

        // When paused, no bucketing happens: the cached level is used, else ENABLED if active,
        // else DISABLED.
        if (stateful.isPaused() == true) {
            if (cachedState != RolloutLevel.NONE) {
                state = cachedState;
            }
            else if (stateful.isActive() == true) {
                state = RolloutLevel.ENABLED;
            }
            else {
                state = RolloutLevel.DISABLED;
            }
        }
        else if (cachedState != RolloutLevel.NONE) {
            state = cachedState;
        }
        else if (stateful.isActive() == true) {

            // When active, the ENABLED bucket decides between ENABLED and EXCLUDED, and an enabled
            // id is then promoted to FULL if it also falls within FULL's fraction.
            if (isInBucket(uuid, RolloutLevel.ENABLED) == true) {
                state = RolloutLevel.ENABLED;
            }
            else {
                state = RolloutLevel.EXCLUDED;
            }

            if (state == RolloutLevel.ENABLED && isInBucket(uuid, RolloutLevel.FULL)) {
                state = RolloutLevel.FULL;
            }
        }
        else if (isInBucket(uuid, RolloutLevel.LIMITED)) {
            state = RolloutLevel.LIMITED;
        }
        else if (isInBucket(uuid, RolloutLevel.FULL)) {
            state = RolloutLevel.FULL;
        }

        Logger.debug(tag, strings[0] + state.getValue());
    }


    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isActive() {
        return (state == RolloutLevel.ENABLED || state == RolloutLevel.FULL);
    }

    public static boolean isLimited() {
        return state == RolloutLevel.LIMITED;
    }

    public static boolean isFull() {
        return state == RolloutLevel.FULL;
    }

    private static boolean isInBucket(UUID uuid, RolloutLevel level) {
        // A cached level equal to the requested one counts as inside the bucket without hashing.
        if (cachedState == level) { return true; }
        long lowerBits = uuid.getLeastSignificantBits() & 0x000000000FFFFFFFL; //Mask for lower 28 bits
        // Input lies between 0 and 1; for example 0x08000000 gives 134217728 / 268435455, just
        // over 0.5, which fails a 0.5 threshold but passes 0.6.
        double input = ((double)lowerBits) / ((double)0x000000000FFFFFFFL);

        double threshold = level.getFraction();
        return input < threshold;
    }

    private static void loadState(Context context) {

        cachedState = RolloutLevel.NONE;
        // Defaults to NONE's value, so a missing file or an unparsable token ends up as NONE.
        long storedValue = cachedState.getValue();
        final File levelFile = new File(strings[1], strings[2]);
        String cachedStateStr = Utils.readFirstToken(levelFile);
        if (cachedStateStr != null) {
            try {
                storedValue = Long.parseLong(cachedStateStr);
            }
            catch (Exception ex) {
                Logger.warn(tag, strings[4] + cachedStateStr, ex);
            }
        }

        // Matches the stored number against each level's value, and no match leaves NONE.
        for (RolloutLevel level : RolloutLevel.values()) {
            if (level.getValue() == storedValue) {
                cachedState = level;
                break;
            }
        }

        // Logs only when a token was actually read.
        if (cachedStateStr != null) {
            Logger.debug(tag, strings[3] + cachedState.getValue());
        }
    }

}
