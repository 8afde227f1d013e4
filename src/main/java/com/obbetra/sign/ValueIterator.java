package com.obbetra.sign;

import java.util.Iterator;
import java.util.Map;

// iterator of java.util.map to return its values instead of its name/value pairs
class ValueIterator<K, V> extends ProxyIterator<V, Map.Entry<K, V>> {
    /**
     * Only values are yielded; keys are dropped from each map entry.
     */
    public ValueIterator(Iterator<Map.Entry<K, V>> it) {
        super(it);
    }

    @Override
    public V next() {
        return it.next().getValue();  // return value instead of key/value pair
    }
}
