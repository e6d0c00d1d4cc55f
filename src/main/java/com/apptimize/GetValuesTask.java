/*
 * Reads the current variable values for a GetValuesRequest and publishes them through an
 * AtomicReference. A static block builds a two-entry message table before any instance exists.
 * Running the task first consults the logger, then checks that the internal instance exists. It
 * then blocks until metadata is ready, using the request's options, and stores the variables.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

class GetValuesTask extends Task
{
    /**
     * Slot 0 holds the notice logged when no internal instance exists; slot 1 holds the verbose
     * log message.
     */
    private static final String messages[];

    /**
     * Receives the result map; run sets it only on the logger and success paths.
     */
    final AtomicReference returnValue;
    /**
     * Supplies the options that decide how long waitForMetadata blocks.
     */
    final GetValuesRequest owner;

    static {
        // The outer loop makes two passes, driven by j. When j is -1, the result goes into slot 0
        // and the next input is loaded. When j is 0, the result goes into slot 1, the array is
        // published as messages, and the loop exits.
        String as[] = new String[2];
        String as1[] = as;
        int i = 0;
        String s = "";
        int j = -1;
        outer:
        do {
            int k = j;
            char ac[] = s.toCharArray();
            int l = ac.length;
            int i1 = 0;
            int j1 = l;
            char ac1[] = ac;
            int k1;
            if(l == 1) {
                k1 = 0;
            } else {
                k1 = 1;
            }
            // Walks the characters one index at a time while i1 is below the length, XORing each
            // with a key chosen by i1 mod 5.
            do {
                char ac2[];
                int l1;
                if(k1 == 0) {
                    ac2 = ac1;
                    l1 = i1;
                } else {
                    // This is the only exit from the inner loop, reached once every character has
                    // been transformed.
                    if(j1 <= i1) {
                        break;
                    }
                    k1 = 0;
                    continue;
                }
                for(;;) {
                    char c = ac2[l1];
                    int i2;
                    switch(i1 % 5) {
                        case 4: // '\004'
                        default:
                            i2 = 47;
                            break;

                        case 0: // '\0'
                            i2 = 44;
                            break;

                        case 1: // '\001'
                            i2 = 94;
                            break;

                        case 2: // '\002'
                            i2 = 58;
                            break;

                        case 3: // '\003'
                            i2 = 125;
                            break;
                    }
                    ac2[l1] = (char)(i2 ^ c);
                    i1++;
                    if(j1 != 0)
                        break;
                    ac2 = ac1;
                    l1 = j1;
                }
                k1 = 1;
            } while(true);
            String s1 = (new String(ac1)).intern();
            int j2 = j1;
            int k2;
            // k carries the pass marker from j; k2 becomes the next pass's j.
            switch(k) {
                case 0: // '\0'
                    as1[i] = s1;
                    messages = as;
                    break outer;

                default:
                    as1[i] = s1;
                    as1 = as;
                    i = 1;
                    s = "";
                    k2 = 0;
                    break;
            }
            j = k2;
        } while(true);
    }

    GetValuesTask(GetValuesRequest owner, AtomicReference returnValue) {
        this.owner = owner;
        this.returnValue = returnValue;
    }

    @Override
    public void run()
    {
        // When a logger exists and logWithLevel returns true, the caller receives an empty map and
        // no metadata wait happens.
        if(Apptimize.logger != null && Apptimize.logger.logWithLevel(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.LOG_TAG, messages[1])) {
            returnValue.set(new HashMap());
            return;
        }
        // Without an internal instance, returnValue is left untouched, so the caller sees whatever
        // it already held.
        if(Apptimize.internal == null) {
            Logger.notice(Apptimize.LOG_TAG, messages[0]);
            return;
        }
        // Blocks according to owner.options before reading, so the variables reflect metadata if
        // it arrives within the wait.
        Apptimize.waitForMetadata(owner.options, WaitReason.GET_VALUES);
        returnValue.set(Apptimize.internal.getVariables());
    }

}
