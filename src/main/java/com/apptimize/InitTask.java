/*
 * Posts an InitStep built from this task to the environment's runtime state and logs how long the
 * post took. The properties and Android context are kept on the task for the step to read. Two
 * messages are prepared in a static block and frame the timing log line.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class InitTask extends Task {

    private static final String messages[] = new String[2];

    // Decodes the obfuscated message table
    static {
        // Each string is processed independently, and its result goes into the slot with the same
        // index.
        String[] encoded = new String[] { "", "" };
        for(int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for(int i = 0; i < chars.length; i++) {
                int key;
                // The key depends only on the character's position mod 5, so it restarts for each
                // string.
                switch(i % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 100;
                        break;
                    case 3:
                        key = 118;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            messages[n] = new String(chars).intern();
        }
    }

    final Properties configurableProperties;
    final Context context;

    InitTask(Properties properties, Context context) {
        configurableProperties = properties;
        this.context = context;
    }

    @Override
    public void run()
    {
        // Start and end times come from the same environment time source, so the logged value is
        // elapsedSince applied to this start reading.
        long start = Apptimize.environment.getTimeSource().now();
        // Only the post call is timed. Whether InitStep has finished by the time the log line is
        // written depends on RuntimeState.post.
        Apptimize.environment.getRuntimeState().post(new InitStep(this));
        Timing.log(messages[1]+Apptimize.environment.getTimeSource().elapsedSince(start)+messages[0]);

    }

}
