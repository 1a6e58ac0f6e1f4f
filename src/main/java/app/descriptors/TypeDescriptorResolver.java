package app.descriptors;

/**
 * Maps a class to the descriptor that describes it.
 */
public interface TypeDescriptorResolver {
    TypeDescriptor resolve(Class<?> type);
}
