package messages;

import java.lang.annotation.Annotation;

/**
 * Turns a constraint's message template into the text reported for one property.
 */
public final class MessageResolver {

    private MessageResolver() {}

    /**
     * Reads the constraint's message() and puts the property's name in place of {property}.
     */
    public static String resolve(Annotation constraint, String property) {
        try {
            Object template = constraint.annotationType().getMethod("message").invoke(constraint);
            return String.valueOf(template).replace("{property}", String.valueOf(property));
        } catch (ReflectiveOperationException e) {
            return property + " is not valid";
        }
    }
}
