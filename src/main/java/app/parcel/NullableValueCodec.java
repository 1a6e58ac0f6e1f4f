package app.parcel;

import android.os.Parcel;

import app.codec.ParcelCodec;

public abstract class NullableValueCodec<T> implements ParcelCodec<T, T> {

	@Override
	public T read(Parcel in) {
		// A leading -1 means null; any other int, which write sets to 1, precedes the value.
		return in.readInt() == -1 ? null : readValue(in);
	}

	@Override
	public void write(T obj, Parcel out) {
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
