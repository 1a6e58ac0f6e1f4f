/*
 * Base converter for maps. toParcel writes the entry count, or -1 for null, then each key followed
 * by its value. fromParcel reads the count, makes a map with newMap and puts that many pairs read
 * in the same key-then-value order. Each reader must consume exactly what its writer produced.
 */
package app.parcel;

import android.os.Parcel;

import java.util.Map;

import org.parceler.TypeRangeParcelConverter;

public abstract class MapCodec<K, V, M extends Map<K, V>> implements TypeRangeParcelConverter<Map<K, V>, M> {

	@SuppressWarnings("unchecked")
	@Override
	public M fromParcel(Parcel in) {
		int size = in.readInt();
		M obj;

		if (size == -1) {
			obj = null;
		}
		else {
			obj = newMap();
			for (int i = 0; i < size; i++) {
				// Java evaluates arguments left to right, so readKey runs before readValue,
				// matching the write order.
				obj.put(readKey(in), readValue(in));
			}
		}

		return obj;
	}

	@Override
	public void toParcel(Map<K, V> obj, Parcel out) {
		if (obj == null) {
			out.writeInt(-1);
		}
		else {
			out.writeInt(obj.size());
			for (Map.Entry<K, V> e : obj.entrySet()) {
				writeKey(e.getKey(), out);
				writeValue(e.getValue(), out);
			}
		}
	}

	public abstract M newMap();
	public abstract K readKey(Parcel in);
	public abstract V readValue(Parcel in);
	public abstract void writeKey(K key, Parcel out);
	public abstract void writeValue(V value, Parcel out);

}
