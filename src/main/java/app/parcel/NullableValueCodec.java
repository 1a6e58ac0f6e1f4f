/*
 * Writes -1 for null, or the marker 1 followed by the value. Reading tests only for -1, so any
 * other marker leads to readValue.
 */
package app.parcel;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public abstract class NullableValueCodec<T> implements TypeRangeParcelConverter<T, T> {

	@Override
	public T fromParcel(Parcel in) {
		return in.readInt() == -1 ? null : readValue(in);
	}

	@Override
	public void toParcel(T obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(1);
			writeValue(obj, out);
		}
	}

	public abstract T readValue(Parcel in);
	public abstract void writeValue(T obj, Parcel out);

}
