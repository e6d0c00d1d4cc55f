/*
 * Wraps an output stream and either Base64-encodes or decodes the bytes written through it, chosen
 * by bit 1 of the options. Bytes collect in a small buffer; when it fills, encode3to4 turns three
 * bytes into four characters, or decode4to3 turns four characters into bytes, and the result goes
 * to the wrapped stream. A partial last group is only written by flushBuffer, which close calls
 * before closing the wrapped stream.
 */
package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    /**
     * Set from bit 1 of the options and fixed for the stream's life.
     */
    private boolean encode;
    /**
     * Count of bytes held in buffer; it returns to zero after each full group is written.
     */
    private int position;
    private byte[] buffer;
    private int bufferLength;
    /**
     * Characters written since the last newline; only counted while encoding.
     */
    private int lineLength;
    private boolean breakLines;
    /**
     * Four-byte scratch array passed to the codec helpers for the encoded group or the decoded
     * bytes.
     */
    private byte[] b4;
    /**
     * When true, both write methods pass bytes straight to the wrapped stream.
     */
    private boolean suspendEncoding;
    private int options;
    /**
     * Table from the codec for these options, indexed by the low seven bits of each byte.
     */
    private byte[] decodabet;
    private static final String[] messages;

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        boolean enableTyped = CodecFlags.flag;

        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        // A group is 3 raw bytes when encoding and 4 Base64 characters when decoding.
        this.bufferLength = this.encode ? 3 : 4;
        this.buffer = new byte[this.bufferLength];
        this.position = 0;
        this.lineLength = 0;
        this.suspendEncoding = false;
        this.b4 = new byte[4];
        this.options = options;
        this.decodabet = Base64Encoder.getDecodabet(options);

        if (Task.flag){
            CodecFlags.flag = !enableTyped;
        }
    }

    @Override
    public void write(int theByte) throws IOException {
        boolean enableTyped = CodecFlags.flag;

        if (this.suspendEncoding) {
            this.out.write(theByte);
            return;
        }
        if (this.encode) {
            this.buffer[this.position++] = (byte) theByte;
            if (this.position < this.bufferLength) {
                return;
            }
            this.out.write(Base64Encoder.encode3to4(this.b4, this.buffer, this.bufferLength, this.options));
            this.lineLength += 4;
            // Groups add 4 characters each, so the newline (byte 10) goes out after every 19
            // groups, exactly 76 characters.
            if (this.breakLines && this.lineLength >= 76) {
                this.out.write(10);
                this.lineLength = 0;
            }

            this.position = 0;
            // If the flag read on entry is clear, the encode path ends here; otherwise control
            // goes on to the decode checks.
            if (!enableTyped){
                return;
            }
        }

        // Masking with 127 keeps the index in 0..127; entries above WHITE_SPACE mark characters
        // that belong in a group.
        if (this.decodabet[theByte & 127] > Base64Encoder.WHITE_SPACE) {
            this.buffer[this.position++] = (byte) theByte;
            if (this.position < this.bufferLength) {
                return;
            }
            // decode4to3 writes into b4 and returns how many of those bytes to emit.
            int len = Base64Encoder.decode4to3(this.buffer, 0, this.b4, 0, this.options);
            this.out.write(this.b4, 0, len);
            this.position = 0;
            if (!enableTyped){
                return;
            }
        }

        // Characters whose entry equals WHITE_SPACE are skipped; any other character raises an
        // IOException.
        if (this.decodabet[theByte & 127] != Base64Encoder.WHITE_SPACE) {
            throw new IOException(messages[1]);
        }
    }

    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {
        boolean enableTyped = CodecFlags.flag;

        if (this.suspendEncoding) {
            this.out.write(theBytes, off, len);
            return;
        }
        // Each byte goes through the single-byte write so buffering and line breaks apply; if the
        // flag read on entry is set, the loop stops after one byte.
        for (int i = 0; i < len; ++i) {
            this.write(theBytes[off + i]);
            if (enableTyped){
                break;
            }
        }
    }

    /**
     * After 5 encoded writes position is 2, so only those 2 bytes are encoded here. While
     * decoding, a leftover partial group raises an IOException.
     */
    public void flushBuffer() throws IOException {
        if (this.position > 0) {
            if (this.encode) {
                this.out.write(Base64Encoder.encode3to4(this.b4, this.buffer, this.position, this.options));
                this.position = 0;
                if (!CodecFlags.flag){
                    return;
                }
            }
            throw new IOException(messages[0]);
        }
    }

    @Override
    public void close() throws IOException {
        this.flushBuffer();
        super.close();
        this.buffer = null;
        this.out = null;
    }

    static {
        // Each character is XOR-ed with a key picked by its position modulo 5, then interned;
        // messages[0] and messages[1] are the two IOException texts.
        String[] strings = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 103;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
        messages = strings;
    }
}
