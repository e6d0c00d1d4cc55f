package com.apptimize;

/** The switch the Base64 stream reads on each write. */
class CodecFlags {
    static boolean flag;
}
