/*
 * Converts between bytes and Base64 text with the standard 64-character alphabet and '=' padding.
 * A lookup table, built once in the static block, maps each ASCII character back to its 6-bit
 * value or to a negative marker. The block helpers use it to turn up to three bytes into four
 * characters, and four characters back into up to three bytes. Whole strings decode through the
 * platform's Base64 instead, with its argument errors turned into IOException.
 */
package com.apptimize;

import java.io.IOException;

/** Base64 with the standard alphabet: three bytes to four characters and back. */
class Base64Encoder {
    static final byte WHITE_SPACE = -5;
    static final byte EQUALS_SIGN = -1;
    static final byte INVALID = -9;
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    /**
     * Indexed by a 7-bit character code: an alphabet character gives its position, 0 to 63, and
     * any other character gives a negative marker.
     */
    private static final byte[] DECODABET = new byte[128];

    static {
        // All 128 slots start as INVALID, so only the characters set below decode.
        java.util.Arrays.fill(DECODABET, INVALID);
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = DECODABET[' '] = WHITE_SPACE;
        DECODABET['='] = EQUALS_SIGN;
    }

    /**
     * The options are ignored, and every caller gets the same shared table, so writing into it
     * changes decoding everywhere.
     */
    static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    /** Encodes the first numBytes (1 to 3) of source into the four bytes of b4, padding with '='. */
    static byte[] encode3to4(byte[] b4, byte[] source, int numBytes, int options) {
        // The bytes are packed into 24 bits with the first byte highest, and missing bytes count
        // as zero; with numBytes 1, only bits 23 to 16 are set.
        int bits = (source[0] & 0xff) << 16
                | (numBytes > 1 ? (source[1] & 0xff) << 8 : 0)
                | (numBytes > 2 ? source[2] & 0xff : 0);
        for (int i = 0; i < 4; i++) {
            // Character i takes bits 23-6i down to 18-6i, and i <= numBytes keeps numBytes+1
            // characters: 1 byte gives two characters and "==", 2 bytes give three characters and
            // "=", and 3 bytes give four characters.
            b4[i] = i <= numBytes ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
        }
        return b4;
    }

    /** Decodes four characters of source into dest; returns how many bytes were written. */
    static int decode4to3(byte[] source, int srcOffset, byte[] dest, int destOffset, int options) {
        int bits = 0;
        int count = 3;
        for (int i = 0; i < 4; i++) {
            // Masking with 0x7f keeps any byte inside the 128-entry table.
            byte value = DECODABET[source[srcOffset + i] & 0x7f];
            if (value < 0) {
                // A negative entry (padding, whitespace or invalid) at position i caps the output
                // at i-1 bytes and then counts as zero bits: '=' at index 2 gives 1 byte, at index
                // 3 gives 2 bytes, and at index 0 the result is -1 and nothing is written.
                count = Math.min(count, i - 1);
                value = 0;
            }
            bits |= value << (18 - 6 * i);
        }
        for (int i = 0; i < count; i++) {
            dest[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return count;
    }

    static byte[] decode(String encoded) throws IOException {
        try {
            // Whole strings decode through android.util.Base64, not decode4to3; malformed input
            // raises IllegalArgumentException there, which is rethrown as a checked IOException.
            return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
