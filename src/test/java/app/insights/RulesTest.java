package app.insights;

import static org.junit.Assert.assertEquals;

import app.executor2.ConditionEvaluator;
import app.storage.EligibilityTask;
import app.story2.EventFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The local rules eligibility rests on: stored attributes and events, and event properties. */
public class RulesTest extends SdkTestBase {

    private static List<EventFilter> filters(String json) throws Exception {
        return EventFilter.fromJsonArray(new JSONArray(json));
    }

    private static String attr(String key, String relation, String value) {
        return "{\"type\":\"ATTRIBUTE\",\"key\":\"" + key + "\",\"relation\":\"" + relation + "\",\"value\":\"" + value + "\"}";
    }

    @Test
    public void attributeRulesCompareNumbersByValueListsExactlyAndCombineInPostfix() throws Exception {
        initSdk();
        InsightsManager.processUserAttributes(new JSONObject().put("orders", "10").put("city", "Pune").put("code", "AB-12"));
        await(() -> db(d -> d.attributeDao().getAttribute("code")) != null);
        String[][] cases = {
                {attr("orders", "GREATER_THAN", "9"), "true"},      // 10 > 9 as numbers, not as text
                {attr("city", "GREATER_THAN", "Mumbai"), "true"},   // text compares as text
                {attr("city", "IS_ONE_OF", "Delhi,Pune"), "true"},
                {attr("city", "IS_ONE_OF", "Delhi, Pune"), "false"}, // no trimming
                {attr("city", "IS_NOT_ONE_OF", "Delhi"), "true"},
                {attr("missing", "IS_NOT_ONE_OF", "x"), "true"},
                {attr("missing", "NOT_EQUALS", "x"), "false"},
                {attr("code", "REGEX_MATCH", "[A-Z]+-\\\\d+"), "true"},
                {attr("code", "REGEX_MATCH", "[A-Z]+"), "false"},  // the whole value must match
                {attr("city", "EQUALS", "Pune") + "," + attr("orders", "LESS_THAN", "5") + ",{\"type\":\"OPERATOR\",\"operator\":\"OR\"}", "true"},
                {attr("city", "EQUALS", "Pune") + "," + attr("orders", "LESS_THAN", "5") + ",{\"type\":\"OPERATOR\",\"operator\":\"AND\"}", "false"},
                {"{\"type\":\"ATTRIBUTE\",\"key\":\"city\",\"relation\":\"SOUNDS_LIKE\",\"value\":\"x\"}", "false"},
        };
        for (String[] c : cases) {
            List<EventFilter> f = filters("[" + c[0] + "]");
            assertEquals(c[0], Boolean.valueOf(c[1]), db(d -> EligibilityTask.evaluateConditions(f)));
        }
    }

    @Test
    public void eventRulesCountWithinTheirWindowAndSinceTheReferenceEvent() throws Exception {
        initSdk();
        // One event at a time and a few milliseconds apart, so "since the reference event" tells them apart.
        String[] events = {"open", "open", "pay", "open"};
        for (int i = 0; i < events.length; i++) {
            InsightsManager.logEvent(events[i], null);
            String name = events[i];
            long logged = java.util.Arrays.stream(events, 0, i + 1).filter(name::equals).count();
            await(() -> count(name) == logged);
            Thread.sleep(5);
        }
        String[][] cases = {
                {"{\"type\":\"EVENT\",\"key\":\"open\",\"aggregate\":\"COUNT\",\"relation\":\"EQUALS\",\"value\":\"3\"}", "true"},
                {"{\"type\":\"EVENT\",\"key\":\"open\",\"aggregate\":\"COUNT\",\"relation\":\"EQUALS\",\"value\":\"3\",\"timerange\":60000}", "true"},
                {"{\"type\":\"EVENT\",\"key\":\"open\",\"aggregate\":\"COUNT\",\"relation\":\"EQUALS\",\"value\":\"1\",\"refevent\":\"pay\"}", "true"},
                // The window after the reference event has not elapsed yet: no judgement.
                {"{\"type\":\"EVENT\",\"key\":\"open\",\"aggregate\":\"COUNT\",\"relation\":\"GREATER_THAN_OR_EQUALS\",\"value\":\"0\",\"refevent\":\"pay\",\"timerange\":600000}", "false"},
                {"{\"type\":\"EVENT\",\"key\":\"never\",\"aggregate\":\"COUNT\",\"relation\":\"EQUALS\",\"value\":\"0\"}", "true"},
                {"{\"type\":\"EVENT\",\"key\":\"never\",\"aggregate\":\"LAST_USED\",\"relation\":\"GREATER_THAN\",\"value\":\"0\"}", "false"},
                {"{\"type\":\"EVENT\",\"key\":\"open\",\"aggregate\":\"FIRST_USED\",\"relation\":\"LESS_THAN\",\"value\":\"600000\"}", "true"},
                {"{\"type\":\"EVENT\",\"key\":\"open\",\"aggregate\":\"COUNT\",\"relation\":\"EQUALS\",\"value\":\"three\"}", "false"},
        };
        for (String[] c : cases) {
            List<EventFilter> f = filters("[" + c[0] + "]");
            assertEquals(c[0], Boolean.valueOf(c[1]), db(d -> EligibilityTask.evaluateConditions(f)));
        }
        assertEquals(false, db(d -> EligibilityTask.evaluateConditions(null)));
        assertEquals(true, db(d -> EligibilityTask.evaluateConditions(new ArrayList<>())));
    }

    @Test
    public void compositeConditionsReadTheEventProperties() throws Exception {
        JSONObject props = new JSONObject().put("amount", "120").put("city", "Pune");
        String[][] cases = {
                {"{\"type\":\"PROPERTY\",\"key\":\"amount\",\"relation\":\"LESS_THAN_OR_EQUALS\",\"value\":\"120\"}", "true"},
                {"{\"type\":\"PROPERTY\",\"key\":\"city\",\"relation\":\"CONTAINS\",\"value\":\"un\"}", "true"},
                {"{\"type\":\"PROPERTY\",\"key\":\"zip\",\"relation\":\"EXISTS\"}", "false"},
                {"{\"type\":\"PROPERTY\",\"key\":\"zip\",\"relation\":\"DOES_NOT_CONTAIN\",\"value\":\"1\"}", "false"},
                {"{\"type\":\"PROPERTY\",\"key\":\"zip\",\"relation\":\"IS_NOT_ONE_OF\",\"value\":\"1\"}", "true"},
                {"{\"type\":\"PROPERTY\",\"key\":\"city\"}", "false"},
                {"{\"type\":\"PROPERTY\",\"key\":\"city\",\"relation\":\"EQUALS\",\"value\":\"Pune\"},{\"type\":\"PROPERTY\",\"key\":\"zip\",\"relation\":\"EXISTS\"},{\"type\":\"OPERATOR\",\"operator\":\"OR\"}", "true"},
        };
        for (String[] c : cases) {
            JSONObject condition = new JSONObject().put("type", "COMPOSITE_CODE_EVENT").put("propertyFilters", new JSONArray("[" + c[0] + "]"));
            assertEquals(c[0], Boolean.valueOf(c[1]), ConditionEvaluator.evaluate(condition, props));
        }
        assertEquals(false, ConditionEvaluator.evaluate(new JSONObject().put("type", "OTHER").put("propertyFilters", new JSONArray()), props));
    }
}
