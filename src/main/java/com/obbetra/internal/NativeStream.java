/*
 * Implements the Stream interface over a native stream, forwarding each operation to a native
 * function together with the stream handle and that operation's own function handle. A handle of 0
 * makes the stream unusable: every public method then throws IllegalStateException, and close sets
 * it to 0. Native calls report failure with -1 or false, and the native last-error code is then
 * turned into an exception.
 */
package com.obbetra.internal;

import com.obbetra.sys.Stream;

import java.io.IOException;

public class NativeStream implements Stream {

	/**
	 * Each operation passes handle plus its own function handle; for example, read sends handle
	 * and readHandle.
	 */
	private long handle;
	private long readHandle;
	private long getLengthHandle;
	private long seekHandle;
	private long tellHandle;
	private long writeHandle;
	private long releaseHandle;
	
	public long getLength() throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		long retVal = getLengthNative(handle, getLengthHandle);
		if (retVal == -1) {
			throwLastError();
		}
		return retVal;
	}

	public boolean seek(long position) throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		// seek only ever returns true: a false result goes to throwLastError, which throws for
		// every code.
		if (!seekNative(handle, seekHandle, position)) {
			throwLastError();
		}
		return true;
	}

	public long tell() throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		long retVal = tellNative(handle, tellHandle);
		if (retVal == -1) {
			throwLastError();
		}
		return retVal;
	}

	public int read(byte[] buffer, int offset, int length) throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		int retVal = readNative(handle, readHandle, buffer, offset, length);
		if (retVal == -1) {
			throwLastError();
		}
		return retVal;
	}

	public void write(byte[] buffer, int offset, int length) throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		long retVal = writeNative(handle, writeHandle, buffer, offset, length);
		if (retVal == -1) {
			throwLastError();
		}
	}

	public void copy(Stream stream) throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		// Copies in 8192-byte chunks until the source's read returns a negative count, writing
		// exactly the number of bytes each read returned.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = stream.read(buffer, 0, 8192)) >= 0) {
			write(buffer, 0, read);
		}
	}

	public void close() throws java.io.IOException {
		if (handle == 0) {
			throw new java.lang.IllegalStateException();
		}
		// handle is cleared in finally, so even a failing close leaves the stream unusable, and a
		// second close throws IllegalStateException.
		try {
			closeNative(handle, releaseHandle);
		}
		finally {
			handle = 0;
		}
	}
	
	protected void finalize() throws Throwable {
		try {
			// After close, this passes the cleared handle, 0.
			finalize(handle);
		} finally {
			super.finalize();
		}
	}

	private void throwLastError()
			throws java.io.IOException {
		// Codes 1 to 3 throw standard unchecked types. The rest go through the shared table with
		// the flag false, so code 0 also throws, and code 4 arrives as a RuntimeException caused
		// by an IOException rather than as an IOException.
		switch (NativeBase.getLastErrorCode()) {
		case 1:
			throw new java.lang.UnsupportedOperationException(NativeBase.getLastErrorMessage());
		case 2:
			throw new java.lang.IllegalStateException(NativeBase.getLastErrorMessage());
		case 3:
			throw new java.lang.IllegalArgumentException(NativeBase.getLastErrorMessage());
		}
		NativeBase.throwLastRuntimeException(false);
	}
	
	private native static int readNative(long handle, long readHandle, byte[] buffer, int offset, int length);
	private native static long getLengthNative(long handle, long getLengthHandle);
	private native static boolean seekNative(long handle, long seekHandle, long position);
	private native static long tellNative(long handle, long tellHandle);
	private native static long writeNative(long handle, long writeHandle, byte[] buffer, int offset, int length);
	private native static void closeNative(long handle, long releaseHandle);
	private native static void finalize(long handle);
	
}
