/*
 * Applies the NotEmpty check to short arrays: null passes, a zero-length array fails and any
 * longer array passes.
 */
package validation;

import constraints.NotEmpty;
import messages.MessageResolver;
import validator.ConstraintChecker;

public class ShortArrayValidator implements ConstraintChecker<NotEmpty, short[]> {
    private String message;

    @Override
    public void initialize(String property, NotEmpty constraint){
        // Resolves the failure text once; getMessage returns null until this has run.
        message = MessageResolver.resolve(constraint, property);
    }

    @Override
    public boolean isValid(short[] value) {
        if (value == null){
            return true;
        }
        return value.length > 0;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
