package com.apptimize;

/** Stand-in for the runtime's field offsets that the native library reads off a device; here they stay as given. */
class UnsafeOffsets {

    final long primaryOffset;
    final long secondaryOffset;
    final long tertiaryOffset;
    final long quaternaryOffset;
    final long quinaryOffset;

    UnsafeOffsets(long primaryOffset, long secondaryOffset, long tertiaryOffset, long quaternaryOffset, long quinaryOffset) {
        this.primaryOffset = primaryOffset;
        this.secondaryOffset = secondaryOffset;
        this.tertiaryOffset = tertiaryOffset;
        this.quaternaryOffset = quaternaryOffset;
        this.quinaryOffset = quinaryOffset;
    }
}
