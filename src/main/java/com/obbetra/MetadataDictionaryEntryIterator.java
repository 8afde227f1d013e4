/*
 * Walks a MetadataDictionary by native positions. It starts at getBegin, and each next snapshots
 * the key and value at the current position as an immutable entry, then advances with getNext
 * until the position equals getEnd.
 */
package com.obbetra;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

// Iterates a MetadataDictionary by its native positions, from getBegin to getEnd.
class MetadataDictionaryEntryIterator implements Iterator<Map.Entry<String, String>> {

    private final MetadataDictionary map;
    private int it;
    /**
     * -1 means there is no entry to remove: before the first next and after each remove.
     */
    private int last = -1;

    public MetadataDictionaryEntryIterator(MetadataDictionary map) {
        this.map = map;
        this.it = map.getBegin();
    }

    @Override
    public boolean hasNext() {
        return it != map.getEnd();
    }

    @Override
    public Map.Entry<String, String> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        last = it;
        Map.Entry<String, String> entry = new AbstractMap.SimpleImmutableEntry<>(map.getKey(it), map.getValue(it));
        it = map.getNext(it);
        return entry;
    }

    @Override
    public void remove() {
        if (last == -1) {
            throw new IllegalStateException();
        }
        map.remove(last);
        // Resumes from the removed entry's position, not from the one getNext already returned.
        it = last;
        last = -1;
    }
}
