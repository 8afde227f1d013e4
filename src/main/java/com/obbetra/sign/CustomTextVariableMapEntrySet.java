package com.obbetra.sign;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

// Set view of the entries of a CustomTextVariableMap, backed by its size() and an entry iterator.
class CustomTextVariableMapEntrySet extends AbstractSet<Map.Entry<String, String>> {

    private final CustomTextVariableMap map;

    /**
     * The view shares the map, so changes through either are visible in both.
     */
    public CustomTextVariableMapEntrySet(CustomTextVariableMap map) {
        this.map = map;
    }

    @Override
    public boolean remove(Object o) {
        // Removing single entries and membership tests are not supported through this view; clear
        // and iteration are.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // Clear goes straight to the map rather than removing entries one at a time through the
        // iterator.
        map.clear();
    }

    @Override
    public boolean contains(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return new EntryIterator(map);
    }

    @Override
    public int size() {
        // The size comes from the map, not from counting iterated entries.
        return map.size();
    }

    // Iterates the map by its native positions, from getBegin to getEnd.
    private static class EntryIterator implements Iterator<Map.Entry<String, String>> {

        private final CustomTextVariableMap map;
        /**
         * it holds the native position of the next entry. last holds the position last returned by
         * next, or -1 when remove is not allowed.
         */
        private int it;
        private int last = -1;

        EntryIterator(CustomTextVariableMap map) {
            this.map = map;
            this.it = map.getBegin();
        }

        @Override
        public boolean hasNext() {
            // getEnd is read on every call, so the end follows the map's current state.
            return it != map.getEnd();
        }

        @Override
        public Map.Entry<String, String> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            last = it;
            // The position is copied into a final local so the anonymous entry captures it for
            // setValue.
            final int position = it;
            // setValue on the entry writes through to the map at the entry's position.
            String key = map.getKey(it);
            String value = map.getValue(it);
            Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>(key, value) {
                private static final long serialVersionUID = 1L;

                @Override
                public String setValue(String value) {
                    map.setValue(position, value);
                    // super.setValue keeps the entry's own copy in step with the map and returns
                    // the previous value.
                    return super.setValue(value);
                }
            };
            it = map.getNext(it);
            return entry;
        }

        @Override
        public void remove() {
            // Remove is allowed once after each next, as Iterator requires; a second call throws.
            if (last == -1) {
                throw new IllegalStateException();
            }
            map.remove(last);
            // Iteration resumes at the removed position, so the map's remove must leave the
            // following entry at that position.
            it = last;
            last = -1;
        }
    }
}
