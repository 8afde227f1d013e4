package com.obbetra.sign;

import com.obbetra.internal.NativeObject;

/**
 * Map view over a native string map. Entries are addressed by int iterator positions. Null keys
 * and values are rejected with NullPointerException rather than stored.
 */
public  class CustomTextVariableMap extends NativeObject implements java.util.Map<java.lang.String, java.lang.String>
{
	protected CustomTextVariableMap(long handle) {
		super(handle);
	}

	public static CustomTextVariableMap createDynamicObject(long handle) {
		return new CustomTextVariableMap(handle);
	}


	public void putAll(java.util.Map<? extends java.lang.String, ? extends java.lang.String> arg0) {
		if (arg0 == null)
			throw new NullPointerException("'arg0'");
		for (java.util.Map.Entry<? extends java.lang.String, ? extends java.lang.String> value : arg0.entrySet()) {
			put(value.getKey(), value.getValue());
		}
	}


	public boolean containsKey(java.lang.Object key) {
		if (key == null)
			throw new NullPointerException("'key'");
		// getIt returns -1 for an absent key, so any non-negative position means the key is
		// present.
		return getIt((String)key) >= 0;
	}


	public boolean containsValue(java.lang.Object value) {
		if (value == null)
			throw new NullPointerException("'value'");
		for (java.lang.String entry : values()) {

			if (value.equals(entry))
				return true;
		}
		return false;
	}


	public java.lang.String get(java.lang.Object key) {
		if (key == null)
			throw new NullPointerException("'key'");
		return getValue(getIt((String)key));
	}


	public java.util.Set<java.util.Map.Entry<java.lang.String, java.lang.String>> entrySet() {
		return new com.obbetra.sign.CustomTextVariableMapEntrySet(this);
	}


	public boolean isEmpty() {
		// Empty when the begin position equals the end position, without counting entries.
		return getBegin() == getEnd();
	}


	public java.util.Set<java.lang.String> keySet() {
		return new com.obbetra.sign.KeySet<java.lang.String, java.lang.String>(this);
	}


	public java.lang.String remove(java.lang.Object key) {
		if (key == null)
			throw new NullPointerException("'key'");
		// -1 is the absent-key position, so remove returns null rather than throwing.
		int it = getIt((String)key);
		if (it == -1)
			return null;
		else {
			// The value is read before the native removal, because the position is no longer valid
			// afterwards.
			String v = getValue(it);
			remove(it);
			return v;
		}	}


	public java.util.Collection<java.lang.String> values() {
		return new com.obbetra.sign.ValueCollection<java.lang.String, java.lang.String>(this);
	}


	public int size() {
		int helper = size(getHandle());
		// -1 is only a failure sentinel here and never a real size.
		if (helper == -1)
			throwLastRuntimeException(false);
		return helper;
	}

	private native int size(long handle);


	public void clear() {
		if (!clear(getHandle()))
			throwLastRuntimeException(false);
	}

	private native boolean clear(long handle);


	int getIt(java.lang.String key) {
		if (key == null)
			throw new NullPointerException("'key'");
		int helper = getIt(getHandle(), key);
		// -1 with error code 5 means the key is absent, which is not an error here
		if (helper == -1 && getLastErrorCode() != 5)
			throwLastRuntimeException(false);
		return helper;
	}

	private native int getIt(long handle, java.lang.String key);



	int getBegin() {
		int helper = getBegin(getHandle());
		if (helper == -1)
			throwLastRuntimeException(false);
		return helper;
	}

	private native int getBegin(long handle);


	int getEnd() {
		int helper = getEnd(getHandle());
		if (helper == -1)
			throwLastRuntimeException(false);
		return helper;
	}

	private native int getEnd(long handle);


	int getNext(int it) {
		int helper = getNext(getHandle(), it);
		if (helper == -1)
			throwLastRuntimeException(false);
		return helper;
	}

	private native int getNext(long handle, int argument_it);


	java.lang.String getKey(int it) {
		String helper = getKey(getHandle(), it);
		if (helper == null)
			throwLastRuntimeException(false);
		return helper;
	}

	private native String getKey(long handle, int argument_it);


	void remove(int it) {
		if (!remove(getHandle(), it))
			throwLastRuntimeException(false);
	}

	private native boolean remove(long handle, int argument_it);


	public java.lang.String put(java.lang.String key, java.lang.String value) {
		if (key == null)
			throw new NullPointerException("'key'");
		if (value == null)
			throw new NullPointerException("'value'");
		long hnd = getHandle();
		// The old value is read before the native put, so the return value matches the Map
		// contract, with null meaning the key was new.
		int it = getIt(key);
		String oldValue = it >= 0 ? getValue(hnd, it) : null;
		if (!put(hnd, key, value))
			throwLastRuntimeException(false);
		return oldValue;
	}

	private native boolean put(long handle, java.lang.String key, java.lang.String value);


	java.lang.String getValue(int it) {
		String helper = getValue(getHandle(), it);
		if (helper == null)
			throwLastRuntimeException(false);
		return helper;
	}

	private native String getValue(long handle, int argument_it);


	void setValue(int it, java.lang.String value) {
		if (value == null)
			throw new NullPointerException("'value'");
		if (!setValue(getHandle(), it, value))
			throwLastRuntimeException(false);
	}

	private native boolean setValue(long handle, int argument_it, java.lang.String value);


}
