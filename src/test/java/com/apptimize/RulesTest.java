/*
 * Tests rule evaluation: RuleCondition answers true, false or null (no answer) for scalar,
 * collection, compound and config operators. Rules and sample ranges decide which test ids the
 * ExperimentManager enrolls. rule builds a RuleCondition through its non-public constructor by
 * reflection, taking the value type from RuleCondition.typeOf and passing a null environment. user
 * builds an ExperimentSnapshotBuilder from attribute and config maps, with the context flag
 * new_checkout set to true. The two tests that use the shared SDK restore the rule list,
 * attributes, overrides and forced ids they change.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A rule as fromJson would build it; fromJson reads every key under a blank name, so only this gives one. */
    private static RuleCondition rule(ValueSource source, Operator operator, Object value) throws Exception {
        // Reflection is needed because this constructor is not public; setAccessible lets
        // newInstance call it.
        Constructor<RuleCondition> c = RuleCondition.class.getDeclaredConstructor(
                ValueType.class, ValueSource.class, Operator.class, Object.class, Environment2.class);
        c.setAccessible(true);
        return c.newInstance(RuleCondition.typeOf(operator), source, operator, value, null);
    }

    private static RuleCondition attr(String key, Operator operator, Object value) throws Exception {
        return rule(new AttributeValueSource(key), operator, value);
    }

    private static ExperimentSnapshotBuilder user(Map<String, Object> attributes, Map<String, Object> config) {
        // Only the config, the attributes, a one-entry context map with new_checkout true and the
        // trailing 1 are supplied; the other arguments are null.
        return new ExperimentSnapshotBuilder(new ConfigSource(config), attributes, null,
                Collections.singletonMap("new_checkout", true), null, null, null, 1);
    }

    private static Set<Long> enrolled(ExperimentManager em) {
        // The ids enrolled in the manager's current snapshot, which the tests compare as a set.
        return em.getCurrentSnapshot().getEnrolledIds();
    }

    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void rulesAndRangesDecideEnrollmentAndFollowTheAttribute() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        ExperimentManager em = sdk.getStore();
        // 101 has no sample range, 102 takes everyone, 103's rule (plain keys) gives no answer.
        assertEquals(ids(102L), enrolled(em));
        // 103's rule as its JSON means it, which fromJson can't read.
        List<RuleCondition> all = ((Condition) em.getCurrentState().getPayload()).getTest(103).getMatchAllConditions();
        // set returns the element it replaced, kept so the finally block can put the parsed rule
        // back into the shared payload's list.
        RuleCondition parsed = all.set(0, attr("plan", Operator.EQUALS, "vip"));
        try {
            sdk.setAttributes(Collections.<String, Object>singletonMap("plan", "vip"));
            // With plan vip, 103's rule holds and 103 joins 102; with plan free it drops out
            // again.
            assertTrue(TestSdk.idleUntil(() -> enrolled(em).equals(ids(102L, 103L)), 5000));
            sdk.setAttributes(Collections.<String, Object>singletonMap("plan", "free"));
            assertTrue(TestSdk.idleUntil(() -> enrolled(em).equals(ids(102L)), 5000));
            // Changed attributes and new overrides in one refresh: the overrides are kept too
            em.refresh(Collections.<String, Object>singletonMap("plan", "gold"), Collections.<String, Object>singletonMap("coupon", 5));
            // The coupon override must be visible right after the refresh that also changed the
            // attributes.
            assertEquals(5, em.getOverrides().get("coupon"));
        } finally {
            // Refreshes with no attributes and coupon mapped to null to undo this test's attribute
            // and override before the original rule is put back.
            em.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>singletonMap("coupon", null));
            all.set(0, parsed);
        }
    }

    @Test
    public void forcedIdsAloneDecideEnrollment() throws Exception {
        ExperimentManager em = TestSdk.start().getStore();
        // Forcing 103 replaces targeting entirely: only 103 is enrolled, not 102, which targeting
        // takes.
        em.enroll(103L);
        try {
            assertTrue(TestSdk.idleUntil(() -> enrolled(em).equals(ids(103L)), 5000));
        } finally {
            em.clearEnrollments();
        }
        // Once the forced ids are cleared, targeting gives 102 again.
        assertTrue(TestSdk.idleUntil(() -> enrolled(em).equals(ids(102L)), 5000));
    }

    @Test
    public void scalarOperatorsCompareStringsRegexesNumbersAndFlags() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("plan", "VIP");
        attributes.put("age", 30);
        ExperimentSnapshotBuilder b = user(attributes, Collections.<String, Object>emptyMap());
        // EQUALS on strings ignores case here: VIP equals vip.
        assertEquals(true, attr("plan", Operator.EQUALS, "vip").evaluate(b));
        assertEquals(false, attr("plan", Operator.NOT_EQUALS, "vip").evaluate(b));
        // MATCHES succeeds for v.p, yet NOT_MATCHES also succeeds for v, so by these asserts a
        // pattern must match the whole value, ignoring case.
        assertEquals(true, attr("plan", Operator.MATCHES, "v.p").evaluate(b));
        assertEquals(true, attr("plan", Operator.NOT_MATCHES, "v").evaluate(b));
        // An invalid pattern such as ( gives null rather than throwing.
        assertNull(attr("plan", Operator.MATCHES, "(").evaluate(b));
        // The string 30.000000001 equals the integer 30, so numbers this close count as equal.
        assertEquals(true, attr("age", Operator.EQUALS, "30.000000001").evaluate(b));
        assertEquals(true, attr("age", Operator.GREATER_THAN, 29.5).evaluate(b));
        // 30 is not less than 30 but is less than or equal to it.
        assertEquals(false, attr("age", Operator.LESS_THAN, 30).evaluate(b));
        assertEquals(true, attr("age", Operator.LESS_THAN_OR_EQUAL, 30).evaluate(b));
        // A missing attribute gives null, as does a rule with no value source.
        assertNull(attr("missing", Operator.EQUALS, "x").evaluate(b));
        RuleCondition sourceless = rule(null, Operator.EQUALS, "vip");
        assertNull(sourceless.evaluate(b));
        // A rule with no source can still be written out by toJsonForPublish.
        assertNotNull(sourceless.toJsonForPublish(b));
        // ContextValueSource reads new_checkout from the context map that user supplies, where it
        // is true.
        assertEquals(true, rule(new ContextValueSource("new_checkout", null), Operator.IS_TRUE, null).evaluate(b));
    }

    @Test
    public void listSetAndMapOperatorsLookForTheValue() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("plan", "vip");
        attributes.put("groups", new HashSet<>(Arrays.asList("a", "b")));
        Map<String, Object> id = new HashMap<>();
        id.put("kind", "email");
        id.put("id", "7");
        attributes.put("ids", Collections.singletonList(id));
        ExperimentSnapshotBuilder b = user(attributes, Collections.<String, Object>emptyMap());
        // IN finds vip in the list as VIP despite the null entry, but when the value is absent and
        // the list holds null the answer is null, not false.
        assertEquals(true, attr("plan", Operator.IN, Arrays.asList(null, "free", "VIP")).evaluate(b));
        assertEquals(true, attr("plan", Operator.NOT_IN, Arrays.asList("free")).evaluate(b));
        assertNull(attr("plan", Operator.IN, Arrays.asList("free", null)).evaluate(b));
        // INTERSECTS is true when the two sets share an element, here b.
        assertEquals(true, attr("groups", Operator.INTERSECTS, new HashSet<>(Arrays.asList("b", "c"))).evaluate(b));
        assertEquals(false, attr("groups", Operator.INTERSECTS, Collections.singleton("c")).evaluate(b));
        // MAP_CONTAINS looks through the list of maps under ids for an entry whose kind equals
        // EMAIL ignoring case; phone matches none.
        assertEquals(true, attr("ids", Operator.MAP_CONTAINS, Collections.singletonMap("kind", "EMAIL")).evaluate(b));
        assertEquals(false, attr("ids", Operator.MAP_CONTAINS, Collections.singletonMap("kind", "phone")).evaluate(b));
    }

    @Test
    public void compoundOperatorsCombineThreeValuedAnswers() throws Exception {
        ExperimentSnapshotBuilder b = user(Collections.<String, Object>singletonMap("plan", "vip"), Collections.<String, Object>emptyMap());
        RuleCondition yes = attr("plan", Operator.EQUALS, "vip");
        RuleCondition no = attr("plan", Operator.EQUALS, "free");
        // The sample's rule: its keys aren't the hidden ones, so it parses to UNKNOWN, which gives no answer.
        RuleCondition unknown = RuleCondition.fromJson(new JSONObject("{\"attribute\":\"plan\",\"operator\":\"EQUALS\",\"value\":\"vip\"}"), null);
        assertNull(unknown.evaluate(b));
        // AND with an unknown and a true part gives null, but any false part makes it false
        // whatever the unknown is.
        assertNull(rule(null, Operator.AND, Arrays.asList(yes, unknown)).evaluate(b));
        assertEquals(false, rule(null, Operator.AND, Arrays.asList(unknown, no)).evaluate(b));
        // OR is true if any part is true, and null when the rest are false and one is unknown.
        assertEquals(true, rule(null, Operator.OR, Arrays.asList(unknown, yes)).evaluate(b));
        assertNull(rule(null, Operator.OR, Arrays.asList(no, unknown)).evaluate(b));
        // NOT inverts a known answer and leaves null as null.
        assertEquals(true, rule(null, Operator.NOT, Arrays.asList(no)).evaluate(b));
        assertNull(rule(null, Operator.NOT, Arrays.asList(unknown)).evaluate(b));
        // IS_NULL and IS_NOT_NULL turn the operand's three-valued answer into a plain boolean:
        // unknown gives null, and no gives false, which is not null.
        assertEquals(true, rule(null, Operator.IS_NULL, Arrays.asList(unknown)).evaluate(b));
        assertEquals(true, rule(null, Operator.IS_NOT_NULL, Arrays.asList(no)).evaluate(b));
    }

    @Test
    public void configOperatorsTestTheSettings() throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("server_url", "http://127.0.0.1/");
        config.put("blank", null);
        ExperimentSnapshotBuilder b = user(Collections.<String, Object>emptyMap(), config);
        // Config operators need no source and take the setting's key as their value: server_url
        // has a value, blank is present but null, and missing is absent.
        assertEquals(true, rule(null, Operator.IS_SET, "server_url").evaluate(b));
        assertEquals(true, rule(null, Operator.IS_UNSET, "blank").evaluate(b));
        assertEquals(true, rule(null, Operator.HAS_KEY, "blank").evaluate(b));
        assertEquals(true, rule(null, Operator.LACKS_KEY, "missing").evaluate(b));
        // Operator names are checked against the known set: INTERSECTS is one, and CONTAINS is
        // treated as unknown.
        assertEquals(true, rule(null, Operator.IS_KNOWN_OPERATOR, "INTERSECTS").evaluate(b));
        assertEquals(true, rule(null, Operator.IS_UNKNOWN_OPERATOR, "CONTAINS").evaluate(b));
        // A null key makes IS_SET false rather than null.
        assertEquals(false, rule(null, Operator.IS_SET, null).evaluate(b));
    }
}
