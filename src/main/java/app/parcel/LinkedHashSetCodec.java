/*
 * Makes CollectionCodec read into a new LinkedHashSet, so elements keep their written order.
 */
package app.parcel;

import java.util.LinkedHashSet;

public abstract class LinkedHashSetCodec<T> extends CollectionCodec<T, LinkedHashSet<T>> {

	@Override
	public LinkedHashSet<T> newCollection() {
		return new LinkedHashSet<>();
	}

}
