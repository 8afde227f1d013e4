/*
 * Presents a MetadataDictionary's values as a Collection view built on its entry-set iterator;
 * size comes straight from the dictionary, while the inherited contains scans every value.
 */
package com.obbetra;

import java.util.AbstractCollection;
import java.util.Iterator;

// Collection view of the values of a MetadataDictionary.
class ValueCollection<V> extends AbstractCollection<V> {

    private final MetadataDictionary map;

    public ValueCollection(MetadataDictionary map) {
        this.map = map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<V> iterator() {
        Iterator<java.util.Map.Entry<String, String>> it = map.entrySet().iterator();
        // There is no remove override, so removing through this iterator throws
        // UnsupportedOperationException.
        return new Iterator<V>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public V next() {
                return (V) it.next().getValue();
            }
        };
    }

    @Override
    public int size() {
        return map.size();
    }
}
