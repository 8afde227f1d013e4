package com.obbetra.sys;

import java.io.IOException;

/**
 * A seekable stream of bytes, used as the input and output of every operation.
 */
public interface Stream {
	long getLength() throws IOException;

	/**
	 * Returns whether the seek succeeded. MemoryStream always returns true.
	 */
	boolean seek(long position) throws IOException;

	long tell() throws IOException;

	int read(byte[] buffer, int offset, int length) throws IOException;

	void write(byte[] buffer, int offset, int length) throws IOException;

	void close() throws IOException;
}
