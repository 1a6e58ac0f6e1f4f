/*
 * Makes CollectionCodec read into a new LinkedList. Element coding stays abstract.
 */
package app.parcel;

import java.util.LinkedList;

public abstract class LinkedListCodec<T> extends CollectionCodec<T, LinkedList<T>> {

	@Override
	public LinkedList<T> newCollection() {
		return new LinkedList<>();
	}
}
