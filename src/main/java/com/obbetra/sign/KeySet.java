/*
 * Presents a map's keys as a set by reusing the map's entry-set iterator and asking the map for
 * its size, so the view stores no keys itself.
 */
package com.obbetra.sign;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

// Set view of the keys of a CustomTextVariableMap.
class KeySet<K> extends AbstractSet<K> {

    private final CustomTextVariableMap map;

    public KeySet(CustomTextVariableMap map) {
        this.map = map;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterator<K> iterator() {
        // The raw cast retypes the entry iterator's key type to K without a runtime check.
        Iterator<Map.Entry<K, String>> it = (Iterator) map.entrySet().iterator();
        return new KeyIterator<K, String>(it);
    }

    @Override
    public int size() {
        return map.size();
    }
}
