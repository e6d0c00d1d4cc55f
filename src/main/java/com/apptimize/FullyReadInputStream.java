/*
 * DataInputStream that reads an exact number of bytes or fails.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FullyReadInputStream extends DataInputStream
{
	private static final String readErrorFormat = "";

	public FullyReadInputStream(InputStream input)
	{
		super(input);
	}

	public byte[] readBytesFully(int amount) throws IOException
	{
		byte[] buffer = new byte[amount];
		int totalRead = 0;
		int readThisTime;
		// Reads until amount bytes are collected or EOF. For amount 10, reads of 4 and then 6
		// succeed, while EOF after 4 throws IOException.
		while (totalRead < amount && ((readThisTime = read(buffer, totalRead, amount - totalRead)) != -1)) {
			totalRead += readThisTime;
		}
		if (totalRead != amount) {
			throw new IOException(String.format(readErrorFormat, totalRead, amount));
		}
		return buffer;
	}
}
