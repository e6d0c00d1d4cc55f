/*
 * Carries the details of an instant update or of a winning test: its type, the update's id and
 * name, the winning experiment and variant with their ids and names, and the customer and
 * anonymous user ids. All fields are public and final, set once by the package-private
 * constructor, so only code in this package can create one.
 */
package com.apptimize;

/** What the app may read about an instant update or a test's winner that applies to this user. */
public class ApptimizeInstantUpdateOrWinnerInfo {

    public final WinnerType type;
    public final Long instantUpdateId;
    public final String instantUpdateName;
    public final Long winningExperimentId;
    public final String winningExperimentName;
    public final Long winningVariantId;
    public final String winningVariantName;
    public final String customerUserId;
    public final String anonymousUserId;

    /**
     * Stores each argument exactly as passed, with no checks; the ids are boxed Longs, so any of
     * them, like the strings, may be null.
     */
    ApptimizeInstantUpdateOrWinnerInfo(WinnerType type, Long instantUpdateId, String instantUpdateName,
                                       Long winningExperimentId, String winningExperimentName,
                                       Long winningVariantId, String winningVariantName,
                                       String customerUserId, String anonymousUserId) {
        this.type = type;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.winningExperimentId = winningExperimentId;
        this.winningExperimentName = winningExperimentName;
        this.winningVariantId = winningVariantId;
        this.winningVariantName = winningVariantName;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }
}
