/*
 * Makes MapCodec read into a new TreeMap with no comparator, so keys are ordered naturally.
 */
package app.parcel;

import java.util.TreeMap;

public abstract class TreeMapCodec<K, V> extends MapCodec<K, V, TreeMap<K, V>> {

	@Override
	public TreeMap<K, V> newMap() {
		return new TreeMap<>();
	}
}
