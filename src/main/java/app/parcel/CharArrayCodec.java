package app.parcel;

import android.os.Parcel;

import app.codec.ParcelCodec;

public class CharArrayCodec implements ParcelCodec<char[], char[]> {

	@Override
	public char[] read(Parcel in) {
		int size = in.readInt();
		char[] obj;

		// Length -1 encodes null; any other value sizes the array that readCharArray fills.
		if (size == -1) {
			obj = null;
		}
		else {
			obj = new char[size];
			in.readCharArray(obj);
		}

		return obj;
	}

	@Override
	public void write(char[] obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(obj.length);
			out.writeCharArray(obj);
		}
	}

}
