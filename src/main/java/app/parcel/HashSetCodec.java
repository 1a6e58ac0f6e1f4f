/*
 * Makes CollectionCodec read into a new HashSet. Element coding stays abstract.
 */
package app.parcel;

import java.util.HashSet;

public abstract class HashSetCodec<T> extends CollectionCodec<T, HashSet<T>> {

	@Override
	public HashSet<T> newCollection() {
		return new HashSet<>();
	}
}
