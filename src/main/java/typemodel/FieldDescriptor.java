package typemodel;

/**
 * Describes one field of a type; a TypeDescriptor lists these.
 */
public interface FieldDescriptor {
}
