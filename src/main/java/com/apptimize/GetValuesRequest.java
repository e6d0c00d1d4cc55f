package com.apptimize;

/** A read of all variables at once, waiting for metadata as the options allow. */
final class GetValuesRequest {
    final ApptimizeOptions options;

    GetValuesRequest(ApptimizeOptions options) {
        this.options = options;
    }
}
