/*
 * ResourceReader that reads a whole input stream and decodes it as a String with the charset named
 * in strings[0]. The local path and remote URL come from the constructor, and the cache key is
 * fixed to strings[1]. Any failure in read, whether an I/O error from CryptoUtil.readAll or an
 * unsupported charset name, is rethrown unchanged through sneakyThrow.
 */
package com.apptimize;

import java.io.InputStream;

class StringResourceReader extends ResourceReader<String> {
	final ResourceCache outer;
	private static final String[] strings;

	static {
		strings = new String[] { decode(""), decode("") };
	}
	
	public StringResourceReader(
			final ResourceCache outerResourceCache,
			final String localPath,
			final String remoteUrl) {
		super(outerResourceCache);
		// This field hides the inherited outer field, but both hold the same cache object passed
		// to super.
		this.outer = outerResourceCache;
		this.localPath = localPath;
		this.remoteUrl = remoteUrl;
		this.cacheKey = strings[1];
	}

	@Override 
	public String read(InputStream in) {
		try {
			// The bytes are decoded only after the whole stream has been read into memory.
			return new String(CryptoUtil.readAll(in), strings[0]);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
	
	// XORs each character with a rotating five-value key.
	private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 120;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
