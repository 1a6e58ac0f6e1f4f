package constraints;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an array that must not be empty; the validation package's array validators check it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface NotEmpty {
    /**
     * The message when the check fails; {property} stands for the checked property's name.
     */
    String message() default "{property} must not be empty";
}
