/*
 * Writes a SparseArray as its size, or -1 for null, then each int key followed by its value
 * through writeValue. It walks indices, which SparseArray keeps in ascending key order. fromParcel
 * treats any negative size as null and rebuilds the array pair by pair.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseArray;

import org.parceler.TypeRangeParcelConverter;

public abstract class SparseArrayCodec<T> implements TypeRangeParcelConverter<SparseArray<T>, SparseArray<T>> {
	@Override
	public SparseArray<T> fromParcel(Parcel in) {
		int size = in.readInt();
		SparseArray<T> obj;

		if (size < 0) {
			obj = null;
		}
		else {
			obj = new SparseArray<>(size);
			for (int i = 0; i < size; i++) {
				// append is the cheap path when each key is larger than the previous one, which
				// the ascending write order provides.
				obj.append(in.readInt(), readValue(in));
			}
		}

		return obj;
	}

	@Override
	public void toParcel(SparseArray<T> obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			int size = obj.size();
			out.writeInt(size);
			for (int i = 0; i < size; i++) {
				out.writeInt(obj.keyAt(i));
				writeValue(obj.valueAt(i), out);
			}
		}
	}

	public abstract T readValue(Parcel in);
	public abstract void writeValue(T value, Parcel out);

}
