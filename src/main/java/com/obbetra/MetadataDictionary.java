package com.obbetra;

import com.obbetra.internal.NativeObject;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Dictionary used as metadata to attach additional information to a document.
 * <p>
 * All values inside the dictionary must be strings.
 */
public class MetadataDictionary extends NativeObject implements java.util.Map<String, String> {

    /**
     * Creates a dynamic type instance for a native object.
     *
     * @param handle The handle of the native object.
     */
    protected MetadataDictionary(long handle) {
        // Wraps an existing native handle without creating a new native object.
        super(handle);
    }

    /**
     * Creates a dynamic type instance for a native object.
     *
     * @param handle The handle of the native object.
     */
    public static MetadataDictionary createDynamicObject(long handle) {
        return new MetadataDictionary(handle);
    }

    /**
     *
     * Creates an empty dictionary.
     *
     */
    public MetadataDictionary() {
        this(newHelper());
    }

    /**
     * A zero handle signals failure; error code 0 then means no error detail was recorded.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (NativeObject.getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
            default:
                NativeObject.throwLastRuntimeException();
            }
        }
        return handle;
    }

    private static native long newNative();

    /**
     * Copies all of the mappings from the specified map to this map.
     * <p>
     * Currently, elements from the specified map are added one element at a time using the put method.
     *
     * @param map Map whose mappings are to be placed in this map.
     */
    public void putAll(Map<? extends String, ? extends String> map) {
        // Entries are added one at a time through put, so a failure partway leaves the earlier
        // entries in place.
        if (map == null) {
            throw new NullPointerException("'arg0'");
        }
        for (Map.Entry<? extends String, ? extends String> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    /**
     * Returns true if this map contains a mapping for the specified key.
     *
     * @param key key whose presence in this map is to be tested.
     * @return true if this map contains a mapping for the specified key.
     */
    public boolean containsKey(Object key) {
        // Null keys are rejected rather than reported as absent; the cast throws
        // ClassCastException for non-String keys.
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        // getIt returns -1 for a missing key, and any valid position is zero or more.
        return getIt((String) key) >= 0;
    }

    /**
     * Returns true if this map maps one or more keys to the specified value.
     * <p>
     * Uses the property {@link #values()} for the iteration.
     *
     * @param value value whose presence in this map is to be tested.
     * @return true if this map maps one or more keys to the specified value.
     */
    public boolean containsValue(Object value) {
        // A linear scan over all values through native calls, so it costs time proportional to the
        // size.
        for (String val : values()) {
            if (value == null ? val == null : value.equals(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped.
     *
     * @param key key whose associated value is to be returned.
     * @return The value to which the specified key is mapped.
     */
    public String get(Object key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        int it = getIt((String) key);
        // A missing key gives position -1; getValue then returns null or throws, depending on what
        // the native lookup reports for that position.
        return getValue(it);
    }

    /**
     * Returns a set view of the mappings contained in this MetadataDictionary.
     *
     * @return a set view of the mappings contained in this map.
     */
    public Set<Map.Entry<String, String>> entrySet() {
        return new MetadataDictionaryEntrySet(this);
    }

    /**
     * Returns true if this map contains no key-value mappings.
     *
     * @return true if this map contains no key-value mappings.
     */
    public boolean isEmpty() {
        // Empty when the begin position already equals the end position.
        return getBegin() == getEnd();
    }

    /**
     * Returns a set view of the keys contained in this map.
     *
     * @return a set view of the keys contained in this map.
     */
    public Set<String> keySet() {
        return new KeySet<String>(this);
    }

    /**
     *
     * Removes the mapping for a key from this map if it is present.
     *
     * @param key key whose mapping is to be removed from the map.
     * @return the previous value associated with key, or null if there was no mapping for key.
     */
    public String remove(Object key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        // The value is read before removal because the position stops being valid afterwards.
        int it = getIt((String) key);
        if (it == -1) {
            return null;
        }
        String value = getValue(it);
        remove(it);
        return value;
    }

    /**
     *
     * Returns a collection view of the values contained in this map.
     *
     * @return a collection view of the values contained in this map.
     */
    public Collection<String> values() {
        return new ValueCollection<String>(this);
    }

    /**
     *
     * Returns the number of key-value mappings in this dictionary.
     *
     * @return the number of key-value mappings in this dictionary.
     */
    public int size() {
        // -1 is the native error marker, never a real size.
        int size = size(getHandle());
        if (size == -1) {
            throwLastRuntimeException(false);
        }
        return size;
    }

    private native int size(long handle);

    /**
     *
     * Removes all of the mappings from this map.
     */
    public void clear() {
        if (!clear(getHandle())) {
            throwLastRuntimeException(false);
        }
    }

    private native boolean clear(long handle);

    /**
     * Returns -1 for a missing key. Error code 5 is the not-found case and is passed through
     * silently; any other failure throws.
     */
    int getIt(String key) {
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        int it = getIt(getHandle(), key);
        // Error code 5 means the key was not found, which is not an error here
        if (it == -1 && NativeObject.getLastErrorCode() != 5) {
            throwLastRuntimeException(false);
        }
        return it;
    }

    private native int getIt(long handle, String key);

    /**
     * Positions are ints handed out by native code; -1 always signals an error.
     */
    int getBegin() {
        int it = getBegin(getHandle());
        if (it == -1) {
            throwLastRuntimeException(false);
        }
        return it;
    }

    private native int getBegin(long handle);

    int getEnd() {
        int it = getEnd(getHandle());
        if (it == -1) {
            throwLastRuntimeException(false);
        }
        return it;
    }

    private native int getEnd(long handle);

    String getKey(int it) {
        String key = getKey(getHandle(), it);
        if (key == null) {
            throwLastRuntimeException(false);
        }
        return key;
    }

    private native String getKey(long handle, int it);

    int getNext(int it) {
        int next = getNext(getHandle(), it);
        if (next == -1) {
            throwLastRuntimeException(false);
        }
        return next;
    }

    private native int getNext(long handle, int it);

    void remove(int it) {
        if (!remove(getHandle(), it)) {
            throwLastRuntimeException(false);
        }
    }

    private native boolean remove(long handle, int it);

    /**
     * Associates the specified value with the specified key in this dictionary (optional operation).
     *
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     * @return the previous value associated with key, or null if there was no mapping for key.
     */
    public String put(String key, String value) {
        // The previous value is fetched before the update, so put can return it as the Map
        // contract requires.
        if (key == null) {
            throw new NullPointerException("'key'");
        }
        long handle = getHandle();
        int it = getIt(key);
        String prev = it >= 0 ? getValue(handle, it) : null;
        if (!put(handle, key, value)) {
            throwLastRuntimeException(false);
        }
        return prev;
    }

    private native boolean put(long handle, String key, String value);

    /**
     * Unlike the other accessors, a null result uses the one-argument throwLastRuntimeException.
     */
    String getValue(int it) {
        String retValue = getValue(getHandle(), it);
        if (retValue == null) {
            throwLastRuntimeException();
            return null;
        } else {
            return retValue;
        }
    }

    private native String getValue(long handle, int it);

    void setValue(int it, String value) {
        if (!setValue(getHandle(), it, value)) {
            throwLastRuntimeException(false);
        }
    }

    private native boolean setValue(long handle, int it, String value);
}
