/*
 * Lets a MetadataDictionary be walked as a Set of entries: each iterator and size call goes
 * straight to the dictionary, clear empties it, and removing or checking a single entry is
 * refused.
 */
package com.obbetra;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

// Set view of the entries of a MetadataDictionary, backed by its size() and an entry iterator.
class MetadataDictionaryEntrySet extends AbstractSet<Map.Entry<String, String>> {

    private MetadataDictionary map;

    public MetadataDictionaryEntrySet(MetadataDictionary map) {
        this.map = map;
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        // Empties the backing dictionary itself, not just this view.
        map.clear();
    }

    @Override
    public boolean contains(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        return new MetadataDictionaryEntryIterator(map);
    }

    @Override
    public int size() {
        return map.size();
    }
}
