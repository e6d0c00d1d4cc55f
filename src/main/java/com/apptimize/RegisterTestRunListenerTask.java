/*
 * Registers the owner's test-run listener. A static block first builds the log message. When run,
 * the task either defers to the logger, or adds the listener to the internal instance if it exists
 * and to Apptimize's global listener collection.
 */
package com.apptimize;

class RegisterTestRunListenerTask extends Task
{
    private static final String tag;

    final TestRunListenerRegistration owner;

    static {
        // Walks the characters, XORing each with a key picked by its index mod 5, then interns the
        // result into tag.
        char ac[] = "".toCharArray();
        int j = ac.length;
        int k = 0;
        int l = j;
        char ac1[] = ac;
        int i1;
        if(j == 1) {
            i1 = 0;
        } else {
            i1 = 1;
        }
        do {
            char ac2[];
            int j1;
            if(i1 == 0) {
                ac2 = ac1;
                j1 = k;
            } else {
                // The final field tag is assigned only here, when the index reaches the length,
                // just before the loop's single break.
                if(l <= k) {
                    tag = (new String(ac1)).intern();
                } else {
                    i1 = 0;
                    continue;
                }
                break;
            }
            for(;;) {
                char c = ac2[j1];
                int k1;
                // Positions 0 and 4 both use key 11, one through case 0 and one through default.
                switch(k % 5) {
                    default:
                        k1 = 11;
                        break;

                    case 1:
                        k1 = 87;
                        break;

                    case 2:
                        k1 = 41;
                        break;

                    case 3:
                        k1 = 32;
                        break;

                    case 0:
                        k1 = 11;
                        break;
                }
                ac2[j1] = (char)(k1 ^ c);
                k++;
                if(l != 0)
                    break;
                ac2 = ac1;
                j1 = l;
            }
            i1 = 1;
        } while(true);
    }

    RegisterTestRunListenerTask(TestRunListenerRegistration listener)
    {
        owner = listener;
    }

    @Override
    public void run()
    {
        // If the logger exists and logWithLevel returns true, the listener is registered nowhere.
        if(Apptimize.logger != null && Apptimize.logger.logWithLevel(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.LOG_TAG, tag))
            return;
        // The internal instance receives the listener only when it already exists.
        if(Apptimize.internal != null)
            Apptimize.internal.addTestRunListener(owner.listener);
        // Added to the global collection whether or not an internal instance exists.
        Apptimize.listeners.add(owner.listener);
    }
}
