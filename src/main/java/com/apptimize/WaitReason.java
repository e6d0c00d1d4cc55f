package com.apptimize;

/** Why a caller waits for metadata; its message is logged when the wait runs out. */
enum WaitReason {
    GET_VALUES("values were read before the metadata arrived");

    private final String message;

    WaitReason(String message) {
        this.message = message;
    }

    String getMessage() {
        return message;
    }
}
