/*
 * Presents the values of a CustomTextVariableMap as a live collection. Iteration walks the map's
 * entry set through a ValueIterator, and size is the map's own.
 */
package com.obbetra.sign;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;

// Collection view of the values of a CustomTextVariableMap.
class ValueCollection<V> extends AbstractCollection<V> {

    private final CustomTextVariableMap map;

    public ValueCollection(CustomTextVariableMap map) {
        this.map = map;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterator<V> iterator() {
        // The raw cast lets the map's entries be read as entries whose values have type V. Removal
        // through the returned iterator reaches the entry-set iterator via ProxyIterator.
        Iterator<Map.Entry<String, V>> it = (Iterator) map.entrySet().iterator();
        return new ValueIterator<String, V>(it);
    }

    @Override
    public int size() {
        return map.size();
    }
}
