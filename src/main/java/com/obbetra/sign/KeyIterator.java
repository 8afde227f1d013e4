/*
 * Turns an iterator over map entries into one that yields only each entry's key.
 */
package com.obbetra.sign;

class KeyIterator<K, V> extends ProxyIterator<K, java.util.Map.Entry<K, V>>
{

	public KeyIterator(java.util.Iterator<java.util.Map.Entry<K, V>> iterator) {
		super(iterator);
	}


	public K next() {
		return it.next().getKey();
	}


}
