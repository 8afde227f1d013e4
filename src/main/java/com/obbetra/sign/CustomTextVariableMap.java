/*
 * Exposes a native store of custom text variables as a java.util.Map of strings, and every
 * operation forwards to a native call on the handle held by NativeObject. Entries are addressed by
 * int positions: getIt finds a key's position, getBegin, getEnd and getNext walk positions, and
 * getKey, getValue, setValue and remove act on one position. entrySet, keySet and values return
 * view objects built on this map. Null keys and values are rejected with NullPointerException.
 * Native failures come back as -1, false or null and are rethrown through
 * throwLastRuntimeException.
 */
package com.obbetra.sign;

import com.obbetra.internal.NativeObject;

/**
 * Helper class for CustomTextVariables in Appearances
 */
public class CustomTextVariableMap extends NativeObject implements java.util.Map<String, String> {

    protected CustomTextVariableMap(long handle) {
        super(handle);
    }


    /**
     * Create a new CustomTextVariableMap object from a native handle
     *
     * @param handle the native handle
     */
    public static CustomTextVariableMap createDynamicObject(long handle) {
        return new CustomTextVariableMap(handle);
    }

    /**
     * Each entry goes through put, so a null key or value in origin raises NullPointerException
     * after the earlier entries have already been stored.
     */
    public void putAll(java.util.Map<? extends String, ? extends String> origin) {
        if (origin == null) {
            throw new NullPointerException("'arg0'");
        }

        for (java.util.Map.Entry<? extends String, ? extends String> e : origin.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    public boolean containsKey(Object key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }

        // Found keys have a position of zero or more, and a miss returns -1.
        return getIt((String) key) >= 0;
    }

    public boolean containsValue(Object value) {
        if (value == null) {
            throw new NullPointerException("'value'");
        }


        // Linear scan over the values view that makes one native lookup per value, so the cost
        // grows with the map size.
        for (String val : this.values()) {
            if (value.equals(val)) {
                return true;
            }
        }
        return false;
    }

    public String get(Object key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }


        int it = getIt((String) key);
        // An absent key yields null rather than an exception.
        if (it == -1) {
            return null;
        }
        return getValue(it);
    }


    public java.util.Set<java.util.Map.Entry<String, String>> entrySet() {
        return new CustomTextVariableMapEntrySet(this);
    }

    public boolean isEmpty() {
        // Treats the map as empty when the first position and the end position coincide.
        return getBegin() == getEnd();
    }

    public java.util.Set<String> keySet() {
        return new KeySet<String>(this);
    }

    public String remove(Object key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }

        int it = getIt((String) key);
        if (it == -1) {
            return null;
        }

        // The value is read before the native removal so it can still be returned.
        String value = getValue(it);
        remove(it);
        return value;
    }

    public java.util.Collection<String> values() {
        return new ValueCollection<String>(this);
    }

    public int size() {
        int size = size(getHandle());

        // -1 signals a native failure, because a real size is zero or more.
        if (size == -1) {
            throwLastRuntimeException(false);
        }

        return size;
    }

    public void clear() {
        if (!clear(getHandle())) {
            throwLastRuntimeException(false);
        }
    }

    int getIt(String key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        int it = getIt(getHandle(), key);
        // Error code 5 is the not-found code (Appearance maps it to NotFoundException), so -1 with
        // that code is a normal miss and is returned. Any other code is rethrown.
        if (it == -1 && getLastErrorCode() != 5) {
            throwLastRuntimeException(false);
        }
        return it;
    }

    int getBegin() {
        int retVal = getBegin(getHandle());
        if (retVal == -1) {
            throwLastRuntimeException(false);
        }
        return retVal;
    }

    int getEnd() {
        int retVal = getEnd(getHandle());
        if (retVal == -1) {
            throwLastRuntimeException(false);
        }
        return retVal;
    }

    int getNext(int it) {
        int retVal = getNext(getHandle(), it);
        if (retVal == -1) {
            throwLastRuntimeException(false);
        }
        return retVal;
    }

    String getKey(int it) {
        String key = getKey(getHandle(), it);
        if (key == null) {
            throwLastRuntimeException(false);
        }
        return key;
    }

    void remove(int it) {
        if (!remove(getHandle(), it)) {
            throwLastRuntimeException(false);
        }
    }

    public String put(String key, String value) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        if (value == null) {
            throw new NullPointerException("'value'");
        }

        // The handle is fetched once and reused for both the lookup and the store.
        long handle = getHandle();
        int it = getIt(key);
        // The previous value is read before the native put so that it can be returned as the Map
        // contract requires. It is null when the key was new.
        String prev = it >= 0 ? getValue(handle, it) : null;
        if (!put(handle, key, value)) {
            throwLastRuntimeException(false);
        }
        return prev;
    }


    String getValue(int it) {
        String retValue = getValue(getHandle(), it);
        // A null is treated as an error, because put and setValue refuse null values.
        if (retValue == null) {
            throwLastRuntimeException(false);
        }
        return retValue;
    }

    void setValue(int it, String value) {
        if (value == null) {
            throw new NullPointerException("'value'");
        }
        if (!setValue(getHandle(), it, value)) {
            throwLastRuntimeException(false);
        }
    }


    /**
     * Each native counterpart takes the handle first. Its int arguments are positions as returned
     * by getIt, getBegin and getNext.
     */
    private native int size(long instance);

    private native boolean clear(long instance);

    private native int getIt(long instance, String key);


    private native int getBegin(long instance);

    private native int getEnd(long instance);

    private native String getKey(long instance, int i);

    private native int getNext(long instance, int i);

    private native boolean remove(long instance, int i);

    private native boolean put(long instance, String key, String value);

    private native String getValue(long instance, int i);

    private native boolean setValue(long instance, int i, String value);
}
