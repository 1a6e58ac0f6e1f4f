/*
 * Evaluates a postfix list of EventFilters: entries of type "OPERATOR" apply AND or OR to the two
 * values below them on a stack, and any other entry is pushed as an operand whose value text is
 * read as a boolean. Malformed input, such as too few operands, an unknown operator or leftover
 * operands, yields false instead of throwing.
 */
package app.json;

import java.util.List;
import java.util.Stack;

import app.story2.EventFilter;

public class LogicEvaluator {

        public static boolean evaluate(List<EventFilter> filters) {
        Stack<EventFilter> stack = new Stack<>();

        // A null list throws here; only an empty list is turned into false.
        if(filters.size()==0){
            return false;
        }
        // Evaluates a postfix sequence of boolean values and AND/OR operators
        for (EventFilter filter : filters) {
            if (isOperator(filter)) {
                if (stack.size() < 2) {
                    return false;
                }
                // The top of the stack is the right operand: for [true, false, OR], b is false, a
                // is true, and true is pushed.
                EventFilter b = stack.pop();
                EventFilter a = stack.pop();
                boolean result = false;

                switch (filter.operator) {
                    case "AND":
                        // parseBoolean ignores case and reads anything other than "true", null
                        // included, as false.
                        result = Boolean.parseBoolean(a.value) && Boolean.parseBoolean(b.value);
                        break;
                    case "OR":
                        result = Boolean.parseBoolean(a.value) || Boolean.parseBoolean(b.value);
                        break;
                    default:
                        return false;
                }

                // The combined value is pushed back as a new operand so it can feed a later
                // operator, for example in [a, b, AND, c, OR].
                EventFilter resultFilter = new EventFilter("Evaluated",null,null, null, String.valueOf(result),null);
                stack.push(resultFilter);
            } else {
                stack.push(filter);
            }
        }

        // Anything but exactly one leftover entry is malformed: [true, true] leaves two entries
        // and gives false.
        if (stack.size() != 1) {
            return false;
        }

        EventFilter result = stack.pop();

        // This check is case-sensitive, so a lone operand "TRUE" gives false even though
        // parseBoolean would accept it.
        if(result.value!=null && (result.value.equals("true") || result.value.equals("false"))){
                return Boolean.parseBoolean(result.value);
        }

        return false;
    }

    public static boolean isOperator(EventFilter filter) {
        // A filter with a null type throws here.
        if(filter.type.equals("OPERATOR")){
            return true;
        }else{
            return false;
        }
    }
}
