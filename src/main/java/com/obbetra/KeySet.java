/*
 * Presents a MetadataDictionary's keys as a Set view: each iteration walks the dictionary's
 * entry-set iterator and yields each key, and size asks the dictionary, so nothing is copied.
 */
package com.obbetra;

import java.util.AbstractSet;
import java.util.Iterator;

// Set view of the keys of a MetadataDictionary.
class KeySet<K> extends AbstractSet<K> {

    private final MetadataDictionary map;

    public KeySet(MetadataDictionary map) {
        this.map = map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<K> iterator() {
        Iterator<java.util.Map.Entry<String, String>> it = map.entrySet().iterator();
        // There is no remove override, so Iterator's default remove throws
        // UnsupportedOperationException.
        return new Iterator<K>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public K next() {
                return (K) it.next().getKey();
            }
        };
    }

    @Override
    public int size() {
        return map.size();
    }
}
