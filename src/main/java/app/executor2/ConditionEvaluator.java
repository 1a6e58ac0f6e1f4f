/*
 * Decides whether an event's properties satisfy a condition's property filters. evaluate turns
 * each PROPERTY filter into a placeholder filter whose value is the string "true" or "false" and
 * keeps OPERATOR filters unchanged. It then passes the resulting sequence to LogicEvaluator, which
 * combines them. filterPassingNames runs evaluate on each journey object and collects the names of
 * the journeys that pass.
 */
package app.executor2;

import app.json.LogicEvaluator;
import app.storage.EligibilityTask;
import app.story2.EventFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for evaluating composite-event conditions
 * against a set of event properties or user attributes.
 *
 * Supported relations for PROPERTY filters:
 * EQUALS, NOT_EQUALS, IS_ONE_OF, IS_NOT_ONE_OF, CONTAINS, DOES_NOT_CONTAIN,
 * EXISTS, REGEX_MATCH, GREATER_THAN, LESS_THAN, GREATER_THAN_OR_EQUALS, LESS_THAN_OR_EQUALS
 */
public class ConditionEvaluator {

    /**
     * Evaluate a condition against the supplied event properties JSONObject.
     *
     * @param condition  The full condition object, e.g.:
     *                   {"type":"COMPOSITE_CODE_EVENT","propertyFilters":[...]}
     * @param properties The event property values to evaluate against
     * @return true if the condition is satisfied; false otherwise
     */
    public static Boolean evaluate(JSONObject condition, JSONObject properties) throws JSONException {
        // A missing type key throws JSONException, which reaches the caller.
        String type = condition.getString("type");

        // Only COMPOSITE_CODE_EVENT is supported for now
        if (!type.equals("COMPOSITE_CODE_EVENT")) {
            // Any other type fails quietly instead of throwing.
            return false;
        }

        List<EventFilter> filters = EventFilter.fromJsonArray(condition.getJSONArray("propertyFilters"));

        if (filters.size() == 0) {
            return true; // No filters = always pass
        }
        List<EventFilter> eventFilters = new ArrayList<>();

        for (EventFilter filter : filters) {
            // Only the value of this placeholder is set below; its other fields stay null. It
            // stands in for the PROPERTY filter, so LogicEvaluator sees a boolean result in string
            // form instead of the key and relation.
            EventFilter evaluated = new EventFilter("Evaluated", null, null, null, null, null);
            switch (filter.type) {
                case "PROPERTY":
                    // A PROPERTY filter with no relation fails the whole condition at once,
                    // whatever the other filters hold.
                    if (filter.relation == null) {
                        return false;
                    }

                    String actual = null;
                    // An absent key leaves actual null, which makes most relations false.
                    // IS_NOT_ONE_OF and unknown relations treat it as passing.
                    if (properties.has(filter.key)) {
                        actual = properties.getString(filter.key);
                    }

                    switch (filter.relation) {
                        case "EXISTS":
                            evaluated.value = String.valueOf((actual != null));
                            break;

                        case "EQUALS":
                            // This is case-sensitive string equality, and a missing property
                            // equals nothing.
                            evaluated.value = String.valueOf((actual != null && actual.equals(filter.value)));
                            break;

                        case "NOT_EQUALS":
                            // A missing property is false here too, so NOT_EQUALS is not the exact
                            // negation of EQUALS.
                            evaluated.value =  String.valueOf((actual != null && !actual.equals(filter.value)));
                            break;

                        case "CONTAINS":
                            evaluated.value = String.valueOf((actual != null && filter.value != null && actual.contains(filter.value)));
                            break;

                        case "DOES_NOT_CONTAIN":
                            evaluated.value = String.valueOf((actual != null && filter.value != null && !actual.contains(filter.value)));
                            break;

                        case "IS_ONE_OF":
                            // Without a list or a property value, the filter fails.
                            if (filter.value == null || actual == null) {
                                evaluated.value = String.valueOf(false);
                                break;
                            }

                            // Split by comma and check exact match
                            List<String> allowedValues = Arrays.asList(filter.value.split(","));

                            // The split is on bare commas with no trimming. For filter.value "a,
                            // b" the allowed values are "a" and " b", so actual "b" does not
                            // match.
                            evaluated.value = String.valueOf((filter.value != null && allowedValues.contains(actual)));
                            break;

                        case "IS_NOT_ONE_OF":
                            // Without a list or a property value, the filter passes, which mirrors
                            // IS_ONE_OF failing in the same case.
                            if (filter.value == null || actual == null) {
                                evaluated.value = String.valueOf(true);
                                break;
                            }

                            // Split by comma and check exact match
                            List<String> disallowedValues = Arrays.asList(filter.value.split(","));

                            evaluated.value = String.valueOf((filter.value != null && !disallowedValues.contains(actual)));
                            break;

                        case "REGEX_MATCH":
                            if (filter.value == null || actual == null) {
                                evaluated.value = String.valueOf(false);
                                break;
                            }
                            try {
                                // The pattern is compiled on every call. matches() requires the
                                // whole string to match, so pattern "ab" fails against "abc".
                                Pattern pattern = Pattern.compile(filter.value);
                                evaluated.value = String.valueOf(pattern.matcher(actual).matches());
                            } catch (Exception e) {
                                // In case the regex is invalid
                                evaluated.value = String.valueOf(false);
                            }
                            break;

                        case "LESS_THAN":
                            // The ordering comes from EligibilityTask.compareValues; a negative
                            // result means actual sorts before filter.value.
                            evaluated.value = String.valueOf((actual != null && filter.value != null
                                    && EligibilityTask.compareValues(actual, filter.value) < 0));
                            break;

                        case "GREATER_THAN":
                            evaluated.value = String.valueOf((actual != null && filter.value != null
                                    && EligibilityTask.compareValues(actual, filter.value) > 0));
                            break;

                        case "GREATER_THAN_OR_EQUALS":
                            evaluated.value = String.valueOf((actual != null && filter.value != null
                                    && EligibilityTask.compareValues(actual, filter.value) >= 0));
                            break;

                        case "LESS_THAN_OR_EQUALS":
                            evaluated.value = String.valueOf((actual != null && filter.value != null
                                    && EligibilityTask.compareValues(actual, filter.value) <= 0));
                            break;

                        default:
                            // An unrecognised relation passes instead of failing.
                            evaluated.value = String.valueOf(true);
                            break;
                    }
                    // Placeholders keep the order of the source filters, so each operator stays
                    // between the results it joins.
                    eventFilters.add(evaluated);

                    break;

                case "OPERATOR":
                    // Operator filters represent relation between conditions
                    if (filter.operator == null) {
                        // An OPERATOR filter with no operator fails the whole condition.
                        return false;
                    }
                    eventFilters.add(filter);
                    break;

                default:
                    // Filters of any other type are left out of the sequence given to
                    // LogicEvaluator.
                    continue;
            }
        }
        return LogicEvaluator.evaluate(eventFilters);
    }


    /**
     * Names are returned in the order of the journeys list.
     */
    public static ArrayList<String> filterPassingNames(
            ArrayList<JSONObject> journeys,
            JSONObject properties) {

        ArrayList<String> passingNames = new ArrayList<>();

        for (JSONObject j : journeys) {
            try {
                if (evaluate(j, properties)) {
                    passingNames.add(j.getString("name"));
                }
            } catch (JSONException e) {
                // A journey whose JSON throws, for example one with no name, is skipped and the
                // loop goes on to the next journey.
                e.printStackTrace();
            }
        }

        return passingNames;
    }
}
