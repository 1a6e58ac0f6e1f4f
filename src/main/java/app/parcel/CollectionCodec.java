/*
 * Base converter for collections. toParcel writes the size, or -1 for null, then each element
 * through writeElement in iteration order. fromParcel reads the size, makes an empty collection
 * with newCollection and adds that many elements via readElement. readElement must consume exactly
 * what writeElement wrote.
 */
package app.parcel;

import android.os.Parcel;

import java.util.Collection;

import org.parceler.TypeRangeParcelConverter;

public abstract class CollectionCodec<T, C extends Collection<T>> implements TypeRangeParcelConverter<Collection<T>, C> {

	@SuppressWarnings("unchecked")
	@Override
	public C fromParcel(Parcel in) {
		int size = in.readInt();
		C obj;

		if (size == -1) {
			obj = null;
		}
		else {
			obj = newCollection();
			// An empty collection writes 0 and reads back as an empty, non-null collection.
			for (int i = 0; i < size; i++) {
				obj.add(readElement(in));
			}
		}

		return obj;
	}

	@Override
	public void toParcel(Collection<T> obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(obj.size());
			for (T entry : obj) {
				writeElement(entry, out);
			}
		}
	}

	public abstract C newCollection();
	public abstract T readElement(Parcel in);
	public abstract void writeElement(T obj, Parcel out);

}
