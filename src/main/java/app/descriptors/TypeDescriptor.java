package app.descriptors;

import typemodel.FieldDescriptor;

/**
 * Describes a type by its class, its field descriptors and a parent descriptor.
 */
public interface TypeDescriptor {
    Class<?> getType();

    FieldDescriptor[] getFields();

    TypeDescriptor getParent();
}
