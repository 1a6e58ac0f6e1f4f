package request.options;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * A {@link Key} contains a set of {@link Option}s with values that can be included in a
 * resource's disk cache key. Options allows multiple values to easily
 * be combined into a single key argument.
 */
public final class Options implements Key {
  private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

  /**
   * This binds the wildcard option to its type parameter. The cast matches because set() only
   * stores a T for an Option<T>.
   */
  @SuppressWarnings("unchecked")
  private static <T> void updateEntry(
      Option<T> option, Object value, MessageDigest md) {
    option.update((T) value, md);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest md) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> key = values.keyAt(i);
      Object value = values.valueAt(i);
      updateEntry(key, value, md);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Option<T> option) {
    // An option never set falls back to its own default value, which is null for keyOnly options.
    return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
  }

  public void putAll(Options other) {
    values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
  }

  /**
   * Returns this so calls can be chained.
   */
  public <T> Options set(Option<T> key, T value) {
    values.put(key, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
