/*
 * Makes CollectionCodec read into a new ArrayList. Element coding stays abstract.
 */
package app.parcel;

import java.util.ArrayList;

public abstract class ArrayListCodec<T> extends CollectionCodec<T, ArrayList<T>> {

	@Override
	public ArrayList<T> newCollection() {
		return new ArrayList<>();
	}
}
