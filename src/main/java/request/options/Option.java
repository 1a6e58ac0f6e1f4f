package request.options;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

/**
 * An immutable key for passing a single typed argument; equality depends only on the key string.
 *
 * @param <T> The type of the value that should be included in the key.
 */
public final class Option<T> {
  /**
   * Options built by keyOnly or withValue share this no-op updater, so they add nothing to a disk
   * cache key.
   */
  private static final KeyUpdater<Object> EMPTY_UPDATER =
      new KeyUpdater<Object>() {
        @Override
        public void update(byte[] keyBytes, Object value,
                           MessageDigest messageDigest) {
          // Do nothing.
        }
      };

  private final T defaultValue;
  private final KeyUpdater<T> updater;
  private final String key;

  /**
   * Volatile so a lazily built array is visible to other threads. Two threads may both build it,
   * but they produce equal bytes.
   */
  private volatile byte[] keyBytes;

  private Option(String key, T defaultValue, KeyUpdater<T> updater) {
    this.key = Preconditions.checkNotEmpty(key);
    this.defaultValue = defaultValue;
    this.updater = Preconditions.checkNotNull(updater);
  }

  public static <T> Option<T> of(String key, T defaultValue,
                                 KeyUpdater<T> updater) {
    return new Option<>(key, defaultValue, updater);
  }

  /**
   * The unchecked cast holds because the shared updater never reads its value argument.
   */
  private static <T> KeyUpdater<T> emptyUpdater() {
    return (KeyUpdater<T>) EMPTY_UPDATER;
  }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  public static <T> Option<T> keyOnly(String key) {
    return new Option<>(key, null, Option.<T>emptyUpdater());
  }

  public static <T> Option<T> withValue(String key, T defaultValue) {
    return new Option<>(key, defaultValue, Option.<T>emptyUpdater());
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  /**
   * Only the key string counts. Two options with the same key but different defaults or updaters
   * are the same entry in Options.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  public void update(T value, MessageDigest messageDigest) {
    updater.update(getKeyBytes(), value, messageDigest);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{"
        + "key='"
        + key
        + '\''
        + '}';
  }

  /**
   * Writes the key bytes and a value into a cache key digest.
   *
   * @param <T> The type of the value that should be included in the key.
   */
  public interface KeyUpdater<T> {
    void update(byte[] keyBytes, T value,
                MessageDigest messageDigest);
  }
}
