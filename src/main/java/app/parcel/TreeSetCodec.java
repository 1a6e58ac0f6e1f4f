/*
 * Makes CollectionCodec read into a new TreeSet with no comparator, so elements are naturally
 * ordered.
 */
package app.parcel;

import java.util.TreeSet;

public abstract class TreeSetCodec<T> extends CollectionCodec<T, TreeSet<T>> {

	@Override
	public TreeSet<T> newCollection() {
		return new TreeSet<>();
	}
}
