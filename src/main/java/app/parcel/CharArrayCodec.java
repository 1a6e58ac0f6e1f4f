/*
 * Writes a char array as its length followed by the characters, using -1 for null. Reading
 * allocates an array of that length, then fills it.
 */
package app.parcel;

import android.os.Parcel;

import org.parceler.TypeRangeParcelConverter;

public class CharArrayCodec implements TypeRangeParcelConverter<char[], char[]> {

	@Override
	public char[] fromParcel(Parcel in) {
		int size = in.readInt();
		char[] obj;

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
	public void toParcel(char[] obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(obj.length);
			out.writeCharArray(obj);
		}
	}

}
