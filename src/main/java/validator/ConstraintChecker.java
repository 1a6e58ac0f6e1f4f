package validator;

import java.lang.annotation.Annotation;

/**
 * Checks values of type T against a constraint annotation A.
 */
public interface ConstraintChecker<A extends Annotation, T> {

    /** Called once with the checked property's name and its constraint, before isValid. */
    void initialize(String property, A constraint);

    boolean isValid(T value);

    /** The message for a failed check. */
    String getMessage();
}
