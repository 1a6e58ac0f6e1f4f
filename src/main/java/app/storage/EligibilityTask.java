/*
 * Decides, off the main thread, which campaigns the user currently qualifies for, then hands both
 * groups to a listener on the main thread. doInBackground runs evaluateConditions on each
 * campaign's user filters. That method loads the referenced event and attribute rows in one batch
 * per table and turns each attribute, event and timestamp filter into a "true" or "false" result.
 * It keeps operator filters as they are and passes the combined list to LogicEvaluator.
 * resolveValue and countInRange derive event counts from stored timestamp lists, and compareValues
 * orders attribute values.
 */
package app.storage;

import app.insights.InsightsManager;
import app.story2.Campaign;
import app.story2.EventFilter;
import app.json.DebugLog;
import app.json.LogicEvaluator;

import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.plotline.insights.Database.UserDatabase;

// Splits campaigns into eligible and ineligible ones by evaluating their filters in the background.
public class EligibilityTask extends AsyncTask<Void, Void, Pair<List<Campaign>, List<Campaign>>> {

    /**
     * One Gson instance shared by every call; in this class it only parses stored timestamp lists.
     */
    public static final Gson gson = new Gson();
    /**
     * Type token for List<Long>, so Gson produces Long elements that compare directly against the
     * millisecond bounds in countInRange.
     */
    public static final Type longListType = new TypeToken<List<Long>>(){}.getType();

    /**
     * Read in doInBackground on the worker thread, so it must be non-null and left unchanged while
     * the task runs.
     */
    public List<Campaign> campaigns;
    /**
     * Receives the two lists in onPostExecute; it must be non-null there.
     */
    public PlotlineDiffListener callback;

    public EligibilityTask(List<Campaign> campaigns, PlotlineDiffListener callback) {
        this.campaigns = campaigns;
        this.callback = callback;
    }

    // Compares numerically when both values are numbers, otherwise lexicographically.
    public static int compareValues(String v1, String v2) {
        // The pattern allows an optional sign followed by digits with an optional fraction, or a
        // bare fraction such as ".5". For "10" against "9" both match, so the result is positive,
        // whereas String.compareTo would put "10" before "9". Values such as "1e3" or "abc" fall
        // through to string order. Both arguments must be non-null; every caller checks first.
        if (v1.matches("[+-]?(?:\\d+\\.?\\d*|\\d*\\.\\d+)") && v2.matches("[+-]?(?:\\d+\\.?\\d*|\\d*\\.\\d+)")) {
            try {
                return Double.compare(Double.parseDouble(v1), Double.parseDouble(v2));
            } catch (Exception e) {
                // A parse failure is only printed, and the values are then compared as strings.
                e.printStackTrace();
            }
        }
        return v1.compareTo(v2);
    }

    /**
     * Counts stored timestamps inside the inclusive window [start, end]; a null record counts as
     * 0. Example: timestamps "[100,200,300]" with start 150 and end 300 gives 2.
     */
    public static long countInRange(EventRecord record, Long start, Long end) {
        if (record == null) {
            return 0;
        }

        // Writes "[]" into the record itself, so the count is 0 and later readers of this record
        // see an empty list.
        if (record.timestamps == null) {
            record.timestamps = "[]";
        }

        long count = 0;
        List<Long> tsList = gson.fromJson(record.timestamps, longListType);
        for (Long l: tsList) {
            // start and end are unboxed here, so both must be non-null; resolveValue always sets
            // both before calling.
            if (l >= start && l <= end) {
                count++;
            }
        }

        return count;
    }
    /**
     * A null filter list makes the campaign ineligible, while an empty list makes it eligible
     * without touching the database.
     */
    public static Boolean evaluateConditions(List<EventFilter> filters) {
        if (filters == null) {
            return false;
        }

        if (filters.size() == 0) {
            return true;
        }

        InsightsManager manager = InsightsManager.getInstance();
        UserDatabase db = manager.getDatabase();
        // Without a database nothing can be looked up, so the campaign is treated as ineligible.
        if (db == null) {
            return false;
        }

        // First pass: checks type and key on every filter and gathers the names to fetch, so each
        // table is queried once rather than once per filter.
        List<String> eventList = new ArrayList<>();
        List<String> attributeList = new ArrayList<>();
        String eventName;
        String attributeName;

        for (EventFilter f : filters) {
            if (f.type == null) {
                return false;
            }

            // TIMESTAMP and OPERATOR filters need no stored data, so this pass ignores them.
            switch (f.type) {
                case "EVENT":
                    eventName = f.key;
                    if (eventName == null) {
                        return false;
                    }
                    eventList.add(eventName);

                    // The reference event is fetched as well because resolveValue reads its
                    // lastUsed.
                    eventName = f.refEvent;
                    if (eventName != null) {
                        eventList.add(eventName);
                    }
                    break;
                case "ATTRIBUTE":
                    attributeName = f.key;
                    if (attributeName == null) {
                        return false;
                    }
                    attributeList.add(attributeName);
                    break;
            }
        }

        List<EventRecord> eventDaoList = new ArrayList<>();
        List<AttributeEntity> attrDaoList = new ArrayList<>();
        // A failed lookup is only printed; the lists stay empty, so every filter then sees its
        // event or attribute as absent.
        try {
            eventDaoList = db.eventDao().findByEventNames(eventList);
            attrDaoList = db.attributeDao().getAttributes(attributeList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, EventRecord> eventDaoMap = new HashMap<>();
        Map<String, AttributeEntity> attrDaoMap = new HashMap<>();

        // Keyed by name; if several rows share a name, the last one returned wins.
        for (EventRecord e : eventDaoList) {
            eventDaoMap.put(e.eventName, e);
        }
        for (AttributeEntity e : attrDaoList) {
            attrDaoMap.put(e.attributeName, e);
        }

        try {
            List<EventFilter> evaluatedFilters = new ArrayList<>();
            EventRecord event;
            AttributeEntity attr;
            Long payload;
            // Second pass: adds one result per attribute, event or timestamp filter and passes
            // operator filters through unchanged, all in the original order, so LogicEvaluator
            // sees the same sequence of results and operators.
            for (EventFilter f : filters) {
                // A fresh filter whose only role is to carry "true" or "false" in its value.
                EventFilter evaluatedFilter = new EventFilter("Evaluated", null, null, null, null, null);
                switch (f.type) {
                    case "ATTRIBUTE":
                        attr = attrDaoMap.get(f.key);
                        // A missing or unrecognised relation makes the whole evaluation false, not
                        // just this filter.
                        if (f.relation == null) {
                            return false;
                        }
                        switch(f.relation) {
                            case "EXISTS":
                                evaluatedFilter.value = String.valueOf(attr != null);
                                break;
                            case "EQUALS":
                                // EQUALS and NOT_EQUALS are both false when the attribute is
                                // absent, so NOT_EQUALS is not simply the negation of EQUALS.
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && attr.attributeValue.equals(f.value));
                                break;
                            case "NOT_EQUALS":
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && !attr.attributeValue.equals(f.value));
                                break;
                            case "GREATER_THAN":
                                // Ordered relations go through compareValues; an attribute "10"
                                // against a filter value "9" compares numerically, so GREATER_THAN
                                // is true.
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && compareValues(attr.attributeValue, f.value) > 0);
                                break;
                            case "GREATER_THAN_OR_EQUALS":
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && compareValues(attr.attributeValue, f.value) >= 0);
                                break;
                            case "LESS_THAN":
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && compareValues(attr.attributeValue, f.value) < 0);
                                break;
                            case "LESS_THAN_OR_EQUALS":
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && compareValues(attr.attributeValue, f.value) <= 0);
                                break;
                            case "CONTAINS":
                                // A case-sensitive substring test on the stored value.
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && attr.attributeValue.contains(f.value));
                                break;
                            case "DOES_NOT_CONTAIN":
                                evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && !attr.attributeValue.contains(f.value));
                                break;
                            case "IS_ONE_OF":
                                if (f.value == null || attr == null || attr.attributeValue == null) {
                                    evaluatedFilter.value = String.valueOf(false);
                                } else {
                                    // Splits on commas without trimming. "red,blue" matches an
                                    // attribute "blue", but "red, blue" yields " blue" and does
                                    // not.
                                    List<String> filterValues = Arrays.asList(f.value.split(","));
                                    evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && filterValues.contains(attr.attributeValue));
                                }
                                break;
                            case "IS_NOT_ONE_OF":
                                if (f.value == null || attr == null || attr.attributeValue == null) {
                                    // A missing attribute or filter value counts as not being one
                                    // of the listed values, so the result is true.
                                    evaluatedFilter.value = String.valueOf(true);
                                } else {
                                    List<String> filterValues = Arrays.asList(f.value.split(","));
                                    evaluatedFilter.value = String.valueOf(attr != null && attr.attributeValue != null && f.value != null && !filterValues.contains(attr.attributeValue));
                                }
                                break;
                            case "REGEX_MATCH":
                                if (f.value == null || attr == null || attr.attributeValue == null) {
                                    evaluatedFilter.value = String.valueOf(false);
                                } else {
                                    try {
                                        // matches() requires the whole value to fit the pattern,
                                        // so "ab" against "abc" is false; a pattern that fails to
                                        // compile also gives false.
                                        Pattern p = Pattern.compile(f.value);
                                        Matcher m = p.matcher(attr.attributeValue);
                                        evaluatedFilter.value = String.valueOf(m.matches());
                                    } catch (Exception e) {
                                        evaluatedFilter.value = String.valueOf(false);
                                    }
                                }
                                break;
                            default:
                                return false;
                        }
                        evaluatedFilters.add(evaluatedFilter);
                        break;
                    case "EVENT":
                        event = eventDaoMap.get(f.key);
                        // The aggregate is required, and an unrecognised aggregate ends the whole
                        // evaluation with false.
                        if (f.aggregate == null) {
                            return false;
                        }
                        payload = null;

                        if (event != null) {
                            switch (f.aggregate) {
                                case "COUNT":
                                    payload = resolveValue(f, eventDaoMap);
                                    break;
                                case "FIRST_USED":
                                    // Elapsed milliseconds since the event was first or last used;
                                    // an event last used one hour ago gives 3600000. A null
                                    // firstUsed or lastUsed throws on unboxing, and the outer
                                    // catch then returns false.
                                    payload = System.currentTimeMillis() - event.firstUsed;
                                    break;
                                case "LAST_USED":
                                    payload = System.currentTimeMillis() - event.lastUsed;
                                    break;
                                default:
                                    return false;
                            }
                        } else {
                            switch (f.aggregate) {
                                case "COUNT":
                                    // COUNT is still resolved for an event that was never
                                    // recorded: the plain count is 0, so "EQUALS 0" can hold.
                                    payload = resolveValue(f, eventDaoMap);
                                    break;
                                case "FIRST_USED":
                                case "LAST_USED":
                                    // Event is evaluated to false
                                    break;
                                default:
                                    return false;
                            }
                        }

                        // With a null payload, every relation below evaluates to false.
                        if (f.relation == null) {
                            return false;
                        }
                        switch(f.relation) {
                            case "EQUALS":
                                // The filter value is parsed as a long; a non-numeric value
                                // throws, and the outer catch returns false.
                                evaluatedFilter.value = String.valueOf(payload != null && f.value != null && payload == Long.parseLong(f.value));
                                break;
                            case "GREATER_THAN":
                                evaluatedFilter.value = String.valueOf(payload != null && f.value != null && payload > Long.parseLong(f.value));
                                break;
                            case "GREATER_THAN_OR_EQUALS":
                                evaluatedFilter.value = String.valueOf(payload != null && f.value != null && payload >= Long.parseLong(f.value));
                                break;
                            case "LESS_THAN":
                                evaluatedFilter.value = String.valueOf(payload != null && f.value != null && payload < Long.parseLong(f.value));
                                break;
                            case "LESS_THAN_OR_EQUALS":
                                evaluatedFilter.value = String.valueOf(payload != null && f.value != null && payload <= Long.parseLong(f.value));
                                break;
                            default:
                                return false;
                        }

                        evaluatedFilters.add(evaluatedFilter);
                        break;
                    case "TIMESTAMP":
                        if (f.relation == null) {
                            return false;
                        }
                        switch (f.relation) {
                            case "EQUALS":
                                // Compares the current wall-clock time in epoch milliseconds with
                                // the filter value; GREATER_THAN becomes true once the clock
                                // passes that instant.
                                evaluatedFilter.value = String.valueOf(f.value != null && (System.currentTimeMillis()) == Long.parseLong(f.value));
                                break;
                            case "GREATER_THAN":
                                evaluatedFilter.value = String.valueOf(f.value != null && (System.currentTimeMillis()) > Long.parseLong(f.value));
                                break;
                            case "GREATER_THAN_OR_EQUALS":
                                evaluatedFilter.value = String.valueOf(f.value != null && (System.currentTimeMillis()) >= Long.parseLong(f.value));
                                break;
                            case "LESS_THAN":
                                evaluatedFilter.value = String.valueOf(f.value != null && (System.currentTimeMillis()) < Long.parseLong(f.value));
                                break;
                            case "LESS_THAN_OR_EQUALS":
                                evaluatedFilter.value = String.valueOf(f.value != null && (System.currentTimeMillis()) <= Long.parseLong(f.value));
                                break;
                        }

                        evaluatedFilters.add(evaluatedFilter);
                        break;
                    case "OPERATOR":
                        if (f.operator == null) {
                            return false;
                        }
                        // Operator filters keep their own fields, so they must carry an operator.
                        evaluatedFilters.add(f);
                        break;
                }
            }
            return LogicEvaluator.evaluate(evaluatedFilters);

        } catch (Exception e) {
            // Any exception in this pass, including parse and unboxing failures, makes the
            // campaign ineligible.
            e.printStackTrace();
            return false;
        }
    }

    // Counts occurrences of the filter's event, optionally within a duration or since a reference event.
    public static Long resolveValue(EventFilter f, Map<String, EventRecord> eventDaoMap) {
        // Four cases, chosen by which of refEvent and timeRange are set; a null result makes every
        // event relation false.
        EventRecord onEvent = eventDaoMap.get(f.key);
        Long rangeStart;
        Long rangeEnd = System.currentTimeMillis();

        // With neither set, the stored total count is used, and an event never recorded counts as
        // 0.
        if (f.refEvent == null && f.timeRange == null) {
            if (onEvent == null) {
                return 0L;
            }

            return Long.valueOf(onEvent.count);
        } else if (f.refEvent == null) {
            // A sliding window over the last timeRange milliseconds: at now = 10000 with timeRange
            // 3000, the window is [7000, 10000].
            rangeStart = rangeEnd - f.timeRange;
        } else if (f.timeRange == null) {
            // The window runs from the reference event's last use until now; a reference event
            // that was never recorded yields null.
            EventRecord sinceEvent = eventDaoMap.get(f.refEvent);
            if (sinceEvent == null) {
                return null;
            }

            rangeStart = sinceEvent.lastUsed;
        } else {
            // A fixed window that opens at the reference event's lastUsed. With lastUsed 5000 and
            // timeRange 3000 the window is [5000, 8000]; if the clock reads 7000, the window has
            // not closed yet and the result is null.
            EventRecord sinceEvent = eventDaoMap.get(f.refEvent);
            if (sinceEvent == null) {
                return null;
            }

            rangeStart = sinceEvent.lastUsed;
            rangeEnd = rangeStart + f.timeRange;
            if (rangeEnd > System.currentTimeMillis()) {
                return null;
            }
        }

        // onEvent may still be null here, and countInRange then returns 0.
        return countInRange(onEvent, rangeStart, rangeEnd);
    }

    @Override
    public Pair<List<Campaign>, List<Campaign>> doInBackground(Void... voids) {
        // Runs on the worker thread. Each campaign lands in exactly one list, in input order, and
        // a campaign with null userFilters lands in the ineligible list.
        List<Campaign> eligibleList = new ArrayList<>();
        List<Campaign> ineligibleList = new ArrayList<>();

        for (Campaign c : campaigns) {
            if (evaluateConditions(c.userFilters)) {
                eligibleList.add(c);
            } else {
                ineligibleList.add(c);
            }
        }

        return new Pair<>(eligibleList, ineligibleList);
    }

    @Override
    public void onPostExecute(Pair<List<Campaign>, List<Campaign>> result) {
        // Runs on the main thread after doInBackground and forwards both lists to the callback.
        super.onPostExecute(result);
        List<Campaign> eligibleList = result.first;
        List<Campaign> ineligibleList = result.second;

        DebugLog.log("Eligibility check complete with " + eligibleList.size() + ", " + ineligibleList.size() + " campaigns");

        this.callback.onDiffReady(eligibleList, ineligibleList);
    }
}
