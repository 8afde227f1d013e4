package com.obbetra.internal;

/**
 * Base of every class that wraps a native object. The handle identifies the native object; 0
 * means closed. Two wrappers of the same native object are equal.
 */
public abstract class NativeObject extends NativeBase {

	private long handle;

	protected NativeObject(long handle) {
		this.handle = handle;
	}

	@Override
	protected long getHandle() {
		return handle;
	}

	protected void setHandle(long handle) {
		this.handle = handle;
	}

	// Increments the reference count of the native object
	protected void addRef() {
		addRefNative(handle);
	}

	private static native void addRefNative(long handle);

	@Override
	public boolean equals(Object other) {
		// Compares handles only, so wrappers of different subclasses with the same handle are
		// equal, as are any two closed ones.
		return other instanceof NativeObject && ((NativeObject) other).handle == handle;
	}

	@Override
	public int hashCode() {
		// Hashes the handle alone to match equals.
		return Long.hashCode(handle);
	}
}
