package com.apptimize;

/** What the app may read about an instant update or a test's winner that applies to this user. */
public class ApptimizeInstantUpdateOrWinnerInfo {

    final WinnerType type;
    final Long instantUpdateId;
    final String instantUpdateName;
    final Long winningExperimentId;
    final String winningExperimentName;
    final Long winningVariantId;
    final String winningVariantName;
    final String customerUserId;
    final String anonymousUserId;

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
