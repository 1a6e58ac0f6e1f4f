/*
 * Makes MapCodec read into a new HashMap. Key and value coding stay abstract.
 */
package app.parcel;

import java.util.HashMap;

public abstract class HashMapCodec<K, V> extends MapCodec<K, V, HashMap<K, V>> {

	@Override
	public HashMap<K, V> newMap() {
		return new HashMap<>();
	}
}
