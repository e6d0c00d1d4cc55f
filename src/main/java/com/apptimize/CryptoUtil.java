package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;

/** Checksums that tell whether stored data changed, and stream reading. */
final class CryptoUtil {
    private CryptoUtil() {
    }

    /** Folds a checksum into a running one. */
    static void updateChecksum(Adler32 checksum, long value) {
        for (int i = 0; i < 8; i++) {
            checksum.update((int) (value >>> (8 * i)));
        }
    }

    /** Adler-32 of the map's entries in key order. */
    static long mapChecksum(Map<?, ?> map) {
        return adler(stringKeys(map).toString());
    }

    /** Adler-32 of the collection's values, independent of their order. */
    static long adlerChecksum(Collection<?> values) {
        long sum = 0;
        for (Object value : values) {
            sum += adler(String.valueOf(value));
        }
        return sum;
    }

    /** Length of the map's JSON form. */
    static long sizeOf(Map<?, ?> map) {
        return JsonMapper.toJson(map).length();
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static long adler(String text) {
        Adler32 checksum = new Adler32();
        checksum.update(text.getBytes(StandardCharsets.UTF_8));
        return checksum.getValue();
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
