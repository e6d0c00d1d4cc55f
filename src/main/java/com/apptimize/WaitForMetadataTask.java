/*
 * Waits, when runtime state requires it, for the metadata latch to open within a bounded timeout
 * taken from the options. It logs the outcome and the total elapsed time since StopTask recorded
 * its start. StopTask supplies the options and the wait reason; the latch and a flag come from
 * Apptimize's static state. A static block prepares ten log messages.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class WaitForMetadataTask extends Task {

    private final static String[] messages = new String[10];

    // Decodes the obfuscated message table
    static {
        // Each of the ten strings is transformed independently into the matching slot of messages.
        String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "" };
        for(int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for(int i = 0; i < chars.length; i++) {
                int key;
                switch(i % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 70;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            messages[n] = new String(chars).intern();
        }
    }

    /**
     * Supplies the options holding the timeout and the reason logged when metadata is still
     * missing.
     */
    final StopTask owner;
    /**
     * Time from the environment clock when StopTask ran, so the final log includes any queue delay
     * before this task started.
     */
    final long waitForMetadataStart;

    WaitForMetadataTask(StopTask owner, long waitForMetadataStart) {
        this.owner = owner;
        this.waitForMetadataStart = waitForMetadataStart;
    }

    @Override
    public void run()
    {
        // Apptimize.flag is read once; the later checks all use this snapshot.
        int flag = Apptimize.flag;
        boolean checkWithoutWaiting = true;
        // When no wait is required, checkWithoutWaiting stays true and only the final check and
        // timing log run.
        if(Apptimize.environment.getRuntimeState().shouldWait()) {
            try {
                Long timeout = owner.options.getUpdateMetaDataTimeout();

                if(timeout != null) {
                    // Timeouts outside 1 to 5000 ms are logged and replaced by 5000. For example,
                    // 0, -1 or 7000 become 5000, while 3000 is kept.
                    if(!(timeout > 0 && timeout <= 5000L)) {
                        Logger.warning(Apptimize.LOG_TAG, new StringBuilder()
                                .append(messages[3])
                                .append(timeout)
                                .append(messages[2])
                                .append(5000L)
                                .append("").toString());

                        timeout = 5000L;
                    }
                    Logger.verbose(Apptimize.LOG_TAG, messages[5]+timeout+messages[6]+Apptimize.environment.getTimeSource().describe());
                    // Returns when the latch opens or the timeout passes, whichever comes first. A
                    // timeout does not throw, so the count is checked afterward.
                    Apptimize.metadataLatch.await(timeout, TimeUnit.MILLISECONDS);
                    Logger.verbose(Apptimize.LOG_TAG, messages[7]+Apptimize.environment.getTimeSource().describe());
                    if(flag != 0) {
                        Logger.verbose(Apptimize.LOG_TAG, messages[4]);
                    }
                } else {
                    // A null timeout means no wait happens on this path.
                    Logger.verbose(Apptimize.LOG_TAG, messages[4]);
                }
            }
            catch(InterruptedException e) {
                // Restores the interrupt status that await cleared, so code higher up the thread
                // can still see it.
                Thread.currentThread().interrupt();
                Logger.error(Apptimize.LOG_TAG, messages[9], e);
            }

            checkWithoutWaiting = false;
            // A latch still above zero means metadata did not arrive. The reason is logged, and
            // the final check runs only if the flag snapshot was nonzero.
            if(Apptimize.metadataLatch.getCount() > 0) {
                Logger.notice(Apptimize.LOG_TAG, owner.reason.getMessage());
                checkWithoutWaiting = flag != 0;
            }
        }

        // Reached either when no wait was required, or after a wait that ended with a nonzero
        // flag. It logs only if a timeout was configured and the latch is still closed.
        if(checkWithoutWaiting && owner.options.getUpdateMetaDataTimeout() != null && Apptimize.metadataLatch.getCount() > 0) {
            Logger.info(Apptimize.LOG_TAG, messages[1]);
        }

        // Measures from the StopTask start time, not from when this task began running.
        Timing.log(new StringBuilder().append(messages[8]).append(Apptimize.environment.getTimeSource().elapsedSince(waitForMetadataStart)).append(messages[0]).toString());
    }
}
