package app.parcel;

import android.os.Parcel;

import app.codec.ParcelCodec;

public class BooleanArrayCodec implements ParcelCodec<boolean[], boolean[]> {

	@Override
	public boolean[] read(Parcel in) {
		int size = in.readInt();
		boolean[] obj;

		// A written length of -1 stands for null, so an empty array still reads back as empty.
		if (size == -1) {
			obj = null;
		}
		else {
			obj = new boolean[size];
			in.readBooleanArray(obj);
		}

		return obj;
	}

	@Override
	public void write(boolean[] obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(obj.length);
			out.writeBooleanArray(obj);
		}
	}

}
