package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.TypeRangeParcelConverter;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCodecsTest {

    /** Each collection, map and array codec brings its value back through a Parcel; null stays null, empty stays empty. */
    @Test
    public void everyCodecRoundTripsThroughParcel() {
        List<String> words = Arrays.asList("b", null, "a", "b");
        checkCollection(new ArrayListCodec<String>() { public String readElement(Parcel in) { return in.readString(); } public void writeElement(String s, Parcel out) { out.writeString(s); } }, new ArrayList<>(words));
        checkCollection(new LinkedListCodec<String>() { public String readElement(Parcel in) { return in.readString(); } public void writeElement(String s, Parcel out) { out.writeString(s); } }, new LinkedList<>(words));
        checkCollection(new HashSetCodec<String>() { public String readElement(Parcel in) { return in.readString(); } public void writeElement(String s, Parcel out) { out.writeString(s); } }, new HashSet<>(words));
        checkCollection(new LinkedHashSetCodec<String>() { public String readElement(Parcel in) { return in.readString(); } public void writeElement(String s, Parcel out) { out.writeString(s); } }, new LinkedHashSet<>(words));
        checkCollection(new TreeSetCodec<String>() { public String readElement(Parcel in) { return in.readString(); } public void writeElement(String s, Parcel out) { out.writeString(s); } }, new TreeSet<>(Arrays.asList("c", "a", "b")));

        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("z", 1);
        counts.put("a", null);
        counts.put("m", 3);
        checkMap(new HashMapCodec<String, Integer>() { public String readKey(Parcel in) { return in.readString(); } public Integer readValue(Parcel in) { return (Integer) in.readValue(null); } public void writeKey(String k, Parcel out) { out.writeString(k); } public void writeValue(Integer v, Parcel out) { out.writeValue(v); } }, new HashMap<>(counts));
        checkMap(new LinkedHashMapCodec<String, Integer>() { public String readKey(Parcel in) { return in.readString(); } public Integer readValue(Parcel in) { return (Integer) in.readValue(null); } public void writeKey(String k, Parcel out) { out.writeString(k); } public void writeValue(Integer v, Parcel out) { out.writeValue(v); } }, new LinkedHashMap<>(counts));
        checkMap(new TreeMapCodec<String, Integer>() { public String readKey(Parcel in) { return in.readString(); } public Integer readValue(Parcel in) { return (Integer) in.readValue(null); } public void writeKey(String k, Parcel out) { out.writeString(k); } public void writeValue(Integer v, Parcel out) { out.writeValue(v); } }, new TreeMap<>(Map.of("z", 1, "a", 2)));

        SparseArrayCodec<String> sparseCodec = new SparseArrayCodec<String>() { public String readValue(Parcel in) { return in.readString(); } public void writeValue(String v, Parcel out) { out.writeString(v); } };
        SparseArray<String> sparse = new SparseArray<>();
        sparse.put(40, "forty");
        sparse.put(-3, null);
        sparse.put(7, "seven");
        SparseArray<String> sparseBack = roundTrip(sparseCodec, sparse);
        assertEquals(sparse.size(), sparseBack.size());
        for (int i = 0; i < sparse.size(); i++) {
            assertEquals(sparse.keyAt(i), sparseBack.keyAt(i));
            assertEquals(sparse.valueAt(i), sparseBack.valueAt(i));
        }
        assertNull(roundTrip(sparseCodec, null));

        NullableValueCodec<Long> longCodec = new NullableValueCodec<Long>() { public Long readValue(Parcel in) { return in.readLong(); } public void writeValue(Long v, Parcel out) { out.writeLong(v); } };
        assertEquals(Long.valueOf(-1L), roundTrip(longCodec, -1L));
        assertNull(roundTrip(longCodec, null));

        BooleanArrayCodec booleans = new BooleanArrayCodec();
        assertArrayEquals(new boolean[] {true, false, true}, roundTrip(booleans, new boolean[] {true, false, true}));
        assertEquals(0, roundTrip(booleans, new boolean[0]).length);
        assertNull(roundTrip(booleans, null));
        CharArrayCodec chars = new CharArrayCodec();
        assertArrayEquals("héllo".toCharArray(), roundTrip(chars, "héllo".toCharArray()));
        assertEquals(0, roundTrip(chars, new char[0]).length);
        assertNull(roundTrip(chars, null));
    }

    private static <T, C extends Collection<T>> void checkCollection(CollectionCodec<T, C> codec, C value) {
        C back = roundTrip(codec, value);
        assertEquals(value.getClass(), back.getClass());
        assertEquals(new ArrayList<>(value), new ArrayList<>(back));
        assertEquals(0, roundTrip(codec, codec.newCollection()).size());
        assertNull(roundTrip(codec, null));
    }

    private static <K, V, M extends Map<K, V>> void checkMap(MapCodec<K, V, M> codec, M value) {
        M back = roundTrip(codec, value);
        assertEquals(value.getClass(), back.getClass());
        assertEquals(new ArrayList<>(value.entrySet()), new ArrayList<>(back.entrySet()));
        assertNull(roundTrip(codec, null));
    }

    /** Writes the value with the codec, then reads it back from the start of the same Parcel. */
    private static <L, U extends L> U roundTrip(TypeRangeParcelConverter<L, U> codec, U value) {
        Parcel parcel = Parcel.obtain();
        try {
            codec.toParcel(value, parcel);
            parcel.setDataPosition(0);
            return codec.fromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
