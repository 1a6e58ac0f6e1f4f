/*
 * Makes MapCodec read into a new LinkedHashMap, so entries keep the order they were written in.
 */
package app.parcel;

import java.util.LinkedHashMap;

public abstract class LinkedHashMapCodec<K, V> extends MapCodec<K, V, LinkedHashMap<K, V>> {

	@Override
	public LinkedHashMap<K, V> newMap() {
		return new LinkedHashMap<>();
	}
}
