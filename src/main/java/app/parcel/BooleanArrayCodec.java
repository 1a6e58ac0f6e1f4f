/*
 * Writes a boolean array as its length followed by the elements, with -1 marking null. Reading
 * sizes a new array from that length before filling it.
 */
package app.parcel;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public class BooleanArrayCodec implements TypeRangeParcelConverter<boolean[], boolean[]> {

	@Override
	public boolean[] fromParcel(Parcel in) {
		int size = in.readInt();
		boolean[] obj;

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
	public void toParcel(boolean[] obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(obj.length);
			out.writeBooleanArray(obj);
		}
	}

}
