/*
 * Turns JSON rule descriptions into a tree of conditions, evaluates them against an
 * ExperimentSnapshotBuilder, and writes them back to JSON. fromJson reads the operator, looks up
 * its ValueType in operatorTypes, picks at most one ValueSource, and parses the value into the
 * shape that type needs. evaluate dispatches on the same ValueType and returns a three-state
 * Boolean in which null means the condition could not be decided; compound conditions combine
 * their children's results. getKeys walks the tree to collect URLs built from URL templates and
 * runtime properties. The static skipFlag is read by every loop here and, when set, stops each
 * loop after its first element.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleCondition {

    /**
     * Mutable static shared by all instances and threads; each method with a loop copies it once
     * at its start, so changing it only affects calls that begin afterwards.
     */
    public static boolean skipFlag = false;
    static final String TAG = RuleCondition.class.getSimpleName();
    /**
     * Lookup table of keys and log messages, addressed by fixed index throughout the class and
     * filled once by the static block below.
     */
    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
        };
        // Sized to match the encoded array; each entry is decoded once at class load.
        String[] table = new String[90];
        for (int i = 0; i < table.length; i++) {
            table[i] = decode(encoded[i]);
        }
        strings = table;
    }

    // Strings are stored XOR-ed with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int charNum = 0;
        while (charNum < chars.length) {
            int mask;
            switch (charNum % 5) {
                case 0: mask = 49; break;
                case 1: mask = 17; break;
                case 2: mask = 54; break;
                case 3: mask = 40; break;
                default: mask = 32; break;
            }
            chars[charNum] = (char) (chars[charNum] ^ mask);
            charNum++;
        }
        // Interning makes equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }

    /**
     * Decides the ValueType for each operator, which in turn fixes how fromJson parses the value
     * and which evaluate branch runs; an operator absent from the map, such as UNKNOWN, gets
     * INVALID from typeOf.
     */
    private static final Map<Operator, ValueType> operatorTypes;

    static {
        operatorTypes = new HashMap<>();

        operatorTypes.put(Operator.EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.NOT_MATCHES, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.IS_TRUE, ValueType.SCALAR);

        operatorTypes.put(Operator.MAP_CONTAINS, ValueType.MAP);

        operatorTypes.put(Operator.IN, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NULL, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_NOT_NULL, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNSET, ValueType.CONFIG);
        operatorTypes.put(Operator.IS_SET, ValueType.CONFIG);
        operatorTypes.put(Operator.HAS_KEY, ValueType.CONFIG);
        operatorTypes.put(Operator.LACKS_KEY, ValueType.CONFIG);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.CONFIG);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.CONFIG);
    }

    /**
     * Derived from operator at parse time; it fixes the runtime shape of value.
     */
    private ValueType valueType;
    /**
     * Null when the JSON named no source, or for compound and config conditions, which need none.
     */
    private ValueSource valueSource;
    private Operator operator;
    /**
     * Holds List<RuleCondition> for COMPOUND, List<Object> for LIST, Set<String> for SET,
     * Map<String, Object> for MAP, and a String or Number for SCALAR and CONFIG; the collection
     * forms are wrapped unmodifiable.
     */
    private Object value;
    /**
     * Kept so nested conditions parsed from this one receive the same context for their
     * ContextValueSource.
     */
    private Environment2 context;

    /**
     * Private so instances are only made by fromJson, which keeps valueType consistent with
     * operator.
     */
    private RuleCondition(ValueType valueType, ValueSource valueSource, Operator operator, Object value, Environment2 context) {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    @SneakyThrows
    public static RuleCondition fromJson(JSONObject jsonObject, Environment2 context) {
		// Read once; when true, each parse loop below keeps only its first entry.
		final boolean flag = skipFlag;

        ValueSource valueSource = null;
        // The five source checks run in order and each later hit overwrites valueSource, but the
        // count check near the end rejects any JSON naming more than one.
        String propertyKey = jsonObject.optString(strings[74], null);
        if (propertyKey != null) {
            valueSource = new PropertyValueSource(propertyKey);
        }
        String attributeKey = jsonObject.optString(strings[78], null);
        if (attributeKey != null) {
            valueSource = new AttributeValueSource(attributeKey);
        }
        String constantValue = jsonObject.optString(strings[75], null);
        if (constantValue != null) {
            valueSource = new ConstantValueSource(constantValue);
        }
        String contextValue = jsonObject.optString(strings[69], null);
        if (contextValue != null) {
            valueSource = new ContextValueSource(contextValue, context);
        }
        String urlTemplateKey = jsonObject.optString(strings[72], null);
        if (urlTemplateKey != null) {
            valueSource = new UrlTemplateValueSource(urlTemplateKey);
        }

        Operator operator = parseOperator(jsonObject.optString(strings[70]));
        // An unrecognized operator name yields UNKNOWN, which typeOf maps to INVALID, landing in
        // the final else branch below.
        ValueType valueType = typeOf(operator);

        Object value = null;

        if (valueType == ValueType.COMPOUND) {
            // The value is a list of other conditions.
            JSONArray conditionsJson = jsonObject.optJSONArray(strings[81]);
            if (conditionsJson != null) {
                List<RuleCondition> result = new ArrayList<>();
                for (int ii = 0; ii != conditionsJson.length(); ii++) {
                    try {
                        // Recurses with the same context, so a deep tree is parsed depth first.
                        result.add(RuleCondition.fromJson(conditionsJson.getJSONObject(ii), context));
                    } catch (Exception e) {
                        // Add null to preserve the order of conditions.
                        result.add(null);
                    }
					if (flag) break;
                }
                value = Collections.unmodifiableList(result);
            }
        } else if (valueType == ValueType.LIST) {
            JSONArray listValueJson = jsonObject.optJSONArray(strings[76]);
            if (listValueJson != null) {
                List<Object> result = new ArrayList<>();
                for (int ii = 0; ii != listValueJson.length(); ii++) {
                    // Nulls and non-scalar entries are kept as null placeholders so list positions
                    // line up with the JSON; evaluateListContains treats them as undecidable.
                    if (listValueJson.isNull(ii)) {
                        result.add(null);
						if (flag) break;
                        continue;
                    }
                    Object entry = listValueJson.get(ii);
                    // Only strings and numbers survive; nested arrays or objects become null.
                    if (entry instanceof String || entry instanceof Number) {
                        result.add(listValueJson.get(ii));
                    } else {
                        result.add(null);
                    }
					if (flag) break;
                }
                value = Collections.unmodifiableList(result);
            }
        } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
            JSONArray listValueJson = jsonObject.optJSONArray(strings[80]);
            if (listValueJson != null) {
                Set<String> result = new HashSet<>();
                for (int ii = 0; ii != listValueJson.length(); ii++) {
                    if (listValueJson.isNull(ii)) {
                        result.add(null);
						if (flag) break;
                        continue;
                    }
                    Object entry = listValueJson.get(ii);
                    if (entry instanceof String) {
                        result.add((String) listValueJson.get(ii));
                    } else if (entry instanceof Integer || entry instanceof Number) {
                        result.add(listValueJson.get(ii).toString());
                    } else {
                        result.add(null);
                    }
					if (flag) break;
                }
                value = Collections.unmodifiableSet(result);
            }
        } else if (valueType == ValueType.MAP && operator == Operator.MAP_CONTAINS) {
            JSONObject userIdMapJson = jsonObject.optJSONObject(strings[73]);
            if (userIdMapJson != null) {
                Map<String, Object> parsed = JsonMapper.toMap(userIdMapJson);
                // Only entries whose values are strings are kept before the map is frozen.
                value = Collections.unmodifiableMap(Utils.filterByType(parsed, String.class));
            }
        } else if (valueType == ValueType.SCALAR || valueType == ValueType.CONFIG) {
            if (!jsonObject.isNull(strings[77])) {
                value = jsonObject.get(strings[68]);
                // Booleans, arrays and objects are dropped to null, which evaluate later treats as
                // a missing constant.
                if (!(value instanceof String) && !(value instanceof Number)) {
                    value = null;
                }
            }
        } else {
            Logger.notice(TAG, strings[67]);
            // INVALID conditions keep the raw JSON value only so toJson can write it back;
            // evaluate never compares against it.
            value = jsonObject.opt(strings[71]);
        }
        // Example: JSON with both a property key and a constant key counts 2 and throws, rather
        // than silently using the constant that overwrote the property above.
        if (Utils.countNonNull(propertyKey, attributeKey, constantValue, contextValue, urlTemplateKey) > 1) {
            throw new JSONException(strings[79]);
        }

        return new RuleCondition(valueType, valueSource, operator, value, context);
    }

    @SneakyThrows
    public JSONObject toJson() {
		boolean b = skipFlag;
        JSONObject out = new JSONObject();
        if (valueSource != null) {
            // The source writes its own fields, so the output carries whichever source key
            // fromJson read.
            valueSource.writeTo(out);
        }
		do {
			out.put(strings[89], operatorName(operator));
			if (value == null) {
				// A condition without a value serializes as just its source and operator.
				break;
			}

			if (valueType == ValueType.COMPOUND) {
				List<RuleCondition> conditions = (List<RuleCondition>) value;
				JSONArray array = new JSONArray();
				for (RuleCondition ruleCondition : conditions) {
					if (ruleCondition != null) {
						array.put(ruleCondition.toJson());
					} else {
						// Null children, recorded by fromJson for unparseable entries, round-trip
						// as JSON null so positions stay aligned.
						array.put(JSONObject.NULL);
					}
					if (b)
						break;
				}
				out.put(strings[88], array);
				break;
			}

			if (valueType == ValueType.LIST) {
				List<Object> items = (List<Object>) value;
				JSONArray array = new JSONArray();
				for (Object x : items) {
					array.put(x);
					if (b)
						break;
				}
				out.put(strings[86], array);
				break;
			}

			if (valueType == ValueType.SET) {
				// Element order follows HashSet iteration, so it need not match the order in the
				// original JSON.
				Set<String> items = (Set<String>) value;
				JSONArray array = new JSONArray();
				for (String x : items) {
					array.put(x);
					if (b)
						break;
				}
				out.put(strings[84], array);
				break;
			}

			if (valueType == ValueType.MAP && operator == Operator.MAP_CONTAINS) {
				Map<String, Object> items = (Map<String, Object>) value;
				out.put(strings[85], new JSONObject(items));
				break;
			}

			// SCALAR, CONFIG and INVALID values are written as they are.
			out.put(strings[87], value);
		}while(false);

        return out;
    }

    public static JSONArray toJsonArray(List<RuleCondition> list) {
		final boolean flag = skipFlag;
        JSONArray array = new JSONArray();
        // A null entry in the list throws NullPointerException on x.toJson().
        for (RuleCondition x : list) {
            array.put(x.toJson());
			if (flag) break;
        }
        return array;
    }

    /**
     * Serializes the condition together with the value currently resolved for it.
     */
    @SneakyThrows
    public JSONObject toJsonForPublish(ExperimentSnapshotBuilder builder) {
        // Only SCALAR and LIST conditions are published; every other type yields null, which
        // toJsonArrayFor drops.
        if (valueType == ValueType.SCALAR || valueType == ValueType.LIST) {
            JSONObject out = toJson();
            // org.json removes the key when put is given null, so a condition without a source, or
            // one whose source resolves to nothing, publishes no value field.
            out.put(strings[0], valueSource == null ? null : resolveValue(builder));
            return out;
        }
        return null;
    }

    /**
     * Only results that are exactly TRUE count; FALSE and undecided (null) results are both left
     * out.
     */
    public static Set<RuleCondition> matchingRules(List<RuleCondition> rules, ExperimentSnapshotBuilder builder) {
		final boolean flag = skipFlag;
        Set<RuleCondition> matches = new HashSet<>();
        for (RuleCondition r : rules) {
            Boolean result = r.evaluate(builder);
            if (result != null && result) {
                matches.add(r);
            }
			if (flag) break;
        }
        return matches;
    }

    public static Set<RuleCondition> nonMatchingRules(List<RuleCondition> rules, ExperimentSnapshotBuilder builder) {
    	// Duplicates in the list collapse, and since the class defines no equals, membership is by
    	// object identity.
    	Set<RuleCondition> all = new HashSet<>(rules);
    	all.removeAll(matchingRules(rules, builder));
        return all;
    }

    public static JSONArray toJsonArrayFor(Collection<RuleCondition> rules, ExperimentSnapshotBuilder builder) {
		final boolean flag = skipFlag;
        JSONArray array = new JSONArray();
        for (RuleCondition r : rules) {
            // Conditions that are not SCALAR or LIST return null and are skipped, so the array can
            // be shorter than the input.
            JSONObject json = r.toJsonForPublish(builder);
            if (json != null) {
                array.put(json);
            }
			if (flag) break;
        }
        return array;
    }

    /**
     * Returns TRUE or FALSE when the condition can be decided and null when it cannot, for example
     * an INVALID type, a missing source, or a value that does not resolve.
     */
    public Boolean evaluate(ExperimentSnapshotBuilder builder) {
        if (valueType == ValueType.INVALID) {
            Logger.notice(TAG, strings[52]);
            return null;
        }

        if (valueType == ValueType.SCALAR || valueType == ValueType.LIST || valueType == ValueType.MAP || valueType == ValueType.SET) {
			if(valueSource == null){
				Logger.warn(TAG, strings[54]);
				return null;
			}
            // Asked before resolving, this tells compareStrings whether string operands compare as
            // dotted versions or as plain text.
            boolean safe = valueSource.comparesAsVersion(builder);
            Object fixedValue = resolveValue(builder);
            if (fixedValue == null) {
                return null;
            } else if (valueType == ValueType.SCALAR) {
                return evaluateSingle(fixedValue, safe);
            } else if (valueType == ValueType.LIST) {
                return evaluateListContains(fixedValue, safe);
            } else if (valueType == ValueType.SET) {
                return evaluateSetIntersects(fixedValue);
            }
            // Only MAP is left here, since the three other types returned above.
            return evaluateMapContains(fixedValue);
        }

        if (valueType == ValueType.COMPOUND) {
            return evaluateList(builder);
        }

        if (valueType == ValueType.CONFIG) {
            return evaluateOperatorOn(builder.getConfigSource());
        }

        Logger.error(TAG, strings[53] + valueType);
        return null;
    }

    private Boolean evaluateSingle(Object fixedValue, boolean safe) {
        // Guards against a call on a non-scalar condition; callers reach it only through
        // evaluate's SCALAR branch.
        if (valueType != ValueType.SCALAR) { throw new IllegalStateException(); }

        if (fixedValue == null) {
            Logger.notice(TAG, strings[51]);
            return null;
        }

        return compareValues(fixedValue, operator, value, safe);
    }

    /**
     * Coerces mismatched operand types first: a number resolved from the builder against a string
     * constant parses the constant as a double, and a resolved string against a number constant
     * parses the resolved string. Example: fixedValue 3 and value "2.5" with GREATER_THAN becomes
     * 3.0 vs 2.5, diff 0.5, giving TRUE. A failed parse leaves the value as it was, so the type
     * checks below then return null.
     */
    private static Boolean compareValues(Object fixedValue, Operator operator, Object value, boolean safe) {
        if (fixedValue == null) {
            return null;
        }

        if (fixedValue instanceof Number && value instanceof String) {
            try {
                value = Double.valueOf((String) value);
            } catch (NumberFormatException ignored) {}
        }

        if (fixedValue instanceof String && value instanceof Number) {
            try {
                fixedValue = Double.valueOf((String) fixedValue);
            } catch (NumberFormatException ignored) {
			}
		}

        if (fixedValue instanceof String) {
            if (value == null) {
				Logger.severe(TAG, strings[36]);
				return null;
			}

            if (!(value instanceof String)) {
				Logger.severe(
						TAG, strings[38] +
								value +
								strings[41] +
								value.getClass() +
								strings[46]
				);
				return null;
			}

			return compareStrings((String) fixedValue, operator, (String) value, safe);
		}

        if (fixedValue instanceof Number) {
            if (value == null) {
                Logger.severe(TAG, strings[37]);
                return null;
            }

            if (!(value instanceof Number)) {
                Logger.severe(
                    TAG,
                    strings[45] +
                    value +
                    strings[44] +
                    value.getClass() +
                    strings[43]
                );
                return null;
            }

            double f1 = ((Number) fixedValue).doubleValue();
            double f2 = ((Number) value).doubleValue();
            return compareDoubles(f1, operator, f2);
        }

        // A boolean with no constant supports only IS_TRUE, which returns the resolved boolean
        // itself.
        if (fixedValue instanceof Boolean && value == null) {
            if (operator == Operator.IS_TRUE) {
                return (Boolean) fixedValue;
            }
			return null;
        }

        // The constant string must equal one of two fixed table entries to become a boolean;
        // anything else is logged and undecided.
        if (fixedValue instanceof Boolean && value instanceof String) {
            Boolean valueBoolean;
            if (value.equals(strings[42])) {
                valueBoolean = true;
            } else if (value.equals(strings[40])) {
                valueBoolean = false;
            } else {
                Logger.severe(TAG, strings[39] + value);
                return null;
            }

            return compareBooleans((Boolean) fixedValue, operator, valueBoolean);
        }

        return null;
    }

    /**
     * Only EQUALS is supported for booleans; every other operator logs and returns null.
     */
    private static Boolean compareBooleans(boolean fixedValue, Operator operator, boolean value) {
        Logger.verbose(
            TAG,
            strings[13] +
            operatorName(operator) +
            strings[11] +
            fixedValue +
            strings[12] +
            value
        );

        if (operator == Operator.EQUALS) {
            return (fixedValue == value);
        }

        Logger.severe(TAG, strings[14] + operator);
        return null;
    }

    private static Boolean compareDoubles(double fixedValue, Operator operator, double value) {
        Logger.verbose(
            TAG,
            strings[24] +
            operatorName(operator) +
            strings[23] +
            fixedValue +
            strings[22] +
            value
        );

        // Differences under 1e-8 count as equal. Example: 1.000000001 vs 1.0 gives diff 1e-9, so
        // EQUALS is TRUE and GREATER_THAN is FALSE.
        double epsilon = 0.00000001;
        double diff = (fixedValue - value);
        if (operator == Operator.EQUALS) {
            return Math.abs(diff) < epsilon;
        } else if (operator == Operator.NOT_EQUALS) {
            return Math.abs(diff) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return diff > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            // Allowing diff down to -epsilon makes values within the tolerance count as equal
            // rather than smaller.
            return diff > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return diff < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return diff < epsilon;
        }

        return null;
    }

    /**
     * Regex operators run regardless of the comparesAsVersion flag; without that flag only
     * case-insensitive EQUALS and NOT_EQUALS are answered, and every ordering operator returns
     * null.
     */
    private static Boolean compareStrings(String fixedValue, Operator operator, String value, boolean safe) {
        Logger.verbose(
            TAG,
            strings[21] +
            operatorName(operator) +
            strings[18] +
            fixedValue +
            strings[19] +
            value
        );
        if (operator == Operator.MATCHES) {
            return matchesRegex(fixedValue, value);
        } else if (operator == Operator.NOT_MATCHES) {
            Boolean isMatch = matchesRegex(fixedValue, value);
            // An invalid pattern stays undecided rather than turning into a match.
            if (isMatch == null) {
                return null;
            }
            return !isMatch;
        } else if (!safe && operator == Operator.EQUALS) {
            return fixedValue.toLowerCase().equals(value.toLowerCase());
        } else if (!safe && operator == Operator.NOT_EQUALS) {
            return !fixedValue.toLowerCase().equals(value.toLowerCase());
        } else if (!safe) {
            return null;
        }

        // With the flag set, every operator goes through compareVersions; a component too large
        // for an int raises NumberFormatException, which is logged and yields null.
        try {
            if (operator == Operator.EQUALS) {
                return compareVersions(fixedValue, value) == 0;
            } else if (operator == Operator.NOT_EQUALS) {
                return compareVersions(fixedValue, value) != 0;
            } else if (operator == Operator.GREATER_THAN) {
                return compareVersions(fixedValue, value) > 0;
            } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(fixedValue, value) >= 0;
            } else if (operator == Operator.LESS_THAN) {
                return compareVersions(fixedValue, value) < 0;
            } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                return compareVersions(fixedValue, value) <= 0;
            }
        } catch (NumberFormatException e) {
            Logger.severe(TAG, strings[20], e);
            return null;
        }

        return null;
    }

    private static Boolean matchesRegex(String fixedValue, String value) {
        try {
            // Matching is case-insensitive and must cover the whole input, so pattern "ab" does
            // not match "xaby".
            Matcher matcher = Pattern.compile(value, Pattern.CASE_INSENSITIVE).matcher(fixedValue);
            return matcher.matches();
        } catch (PatternSyntaxException e) {
            Logger.info(TAG, strings[10] + value);
            return null;
        }
    }

    /**
     * Recurses through compound children, skipping null ones; each leaf contributes the URL built
     * from its template, and leaves with no template, a null URL or an empty URL add nothing.
     */
    private void addKeys(Set<String> keys, ExperimentSnapshotBuilder builder) {
		final boolean flag = skipFlag;
		if (value != null && valueType == ValueType.COMPOUND) {
            for (RuleCondition rule : (List<RuleCondition>)value) {
                if (rule != null) rule.addKeys(keys, builder);
				if (flag) break;
            }
        } else {
            String attrKey = resolveAttributeValue(builder);
            if (attrKey == null || "".compareTo(attrKey) == 0) {
                return;
            }
            keys.add(attrKey);
        }
    }

    @SneakyThrows
    private String resolveAttributeValue(ExperimentSnapshotBuilder builder) {
        // Only URL-template sources produce a key; every other source yields null and is ignored
        // by addKeys.
        if (!(valueSource instanceof UrlTemplateValueSource)) {
            return null;
        }

        String userIdentityKey = ((UrlTemplateValueSource) valueSource).templateKey;

        String result = null;
        if (userIdentityKey != null) {
            // The template is looked up by key in the session's URL templates.
            result = (String) builder.getSessionInfo().getUrlTemplates().get(userIdentityKey);
        }
        if (result == null) {
        	// A missing template throws through SneakyThrows, which aborts the whole getKeys call
        	// instead of skipping this leaf.
        	throw new InvalidStateException(strings[66]);
        }

        // Fill in the template's placeholders and append the API version.
        return buildUrl(result, builder.getRuntimeProperties(), builder.getApiVersion());
    }

    /**
     * URL-encodes values while substituting them into the template (c.f. substitutePlaceholders())
     * and appends the API version as a query parameter.
     */
    @SneakyThrows
    public static String buildUrl(String template, Map<String, Object> runtimePropertiesMap, int apiVersion) {
        // A null result means a placeholder named a missing runtime property; it propagates as
        // null so addKeys skips the key.
        String trimmed = substitutePlaceholders(template, runtimePropertiesMap);
        if (trimmed == null) {
            return null;
        }
        // new URL throws MalformedURLException, passed on unchecked, when the substituted text is
        // not a valid URL.
        return appendQuery(new URL(trimmed), strings[15], Integer.toString(apiVersion)).toString();
    }

    /**
     * Replaces each placeholder in the template with the runtime property named by its first group,
     * URL-encoding the inserted values. Returns null if a property is missing.
     */
    @SneakyThrows
    static String substitutePlaceholders(String template, Map<String, Object> runtimeProperties) {
		final boolean flag = skipFlag;
        String result = template;
        final Pattern pattern = Pattern.compile(strings[7]);
        Matcher matcher = pattern.matcher(result);
        // Each pass substitutes one placeholder, rebuilds the matcher over the new string and sets
        // its region to start after the inserted text, so the inserted value is not scanned again.
        // Example: a match at offset 10 whose encoded value is 5 characters long resumes the
        // search at offset 15.
        while (matcher.find()) {
            Object value = runtimeProperties.get(matcher.group(1));
            // Returns null as soon as any placeholder names a property that is absent or mapped to
            // null; no partial result is returned.
            if (value == null) {
                return null;
            }
            // Encoding before insertion keeps reserved URL characters in property values from
            // breaking the URL.
            String valueStr = URLEncoder.encode(value.toString(), strings[6]);
            result = matcher.replaceFirst(valueStr);
            int endOfInsertion = matcher.start(0) + valueStr.length();
            matcher = pattern.matcher(result);
            matcher.region(endOfInsertion, result.length());
			if (flag) break;
        }
        return result;
    }

    /**
     * Appends the query parameter pair, URL-encoding key.toString() and value.toString() in
     * the process.
     */
    @SneakyThrows
    static URL appendQuery(URL url, String key, String value) {
        String query = url.getQuery();
        String existing = query != null && query.length() != 0 ? "" : "";

        String params = existing + URLEncoder.encode(key.toString(), strings[83]) + "" + URLEncoder.encode(value.toString(), strings[82]);

		return new URL(url.toString() + params);
    }

    /**
     * Returns a fresh set each call; exceptions from template lookup or URL building propagate to
     * the caller.
     */
    public Set<String> getKeys(ExperimentSnapshotBuilder builder) {
        Set<String> result = new HashSet<String>();
        addKeys(result, builder);
        return result;
    }

    /**
     * Reads successive numeric components from both strings with numberPattern and compares them
     * pairwise, padding the shorter one with zeros; returns -1, 0 or 1 at the first difference.
     * Example: components 1,2 against 1,2,0 match for two rounds, the third round compares 0 with
     * 0, then neither matcher finds more and the result is 0. Strings with no components compare
     * equal.
     */
    static int compareVersions(String string1, String string2) {
		final boolean flag = skipFlag;
        Matcher matcher1 = numberPattern.matcher(string1);
        Matcher matcher2 = numberPattern.matcher(string2);
        boolean matched1 = true;
        boolean matched2 = true;
        while (matched1 || matched2) {
            int component1 = 0; matched1 = matcher1.find();
            if (matched1) { component1 = Integer.parseInt(matcher1.group()); }

            int component2 = 0; matched2 = matcher2.find();
            if (matched2) { component2 = Integer.parseInt(matcher2.group()); }

            if (component1 < component2) {
                return -1;
            } else if (component1 > component2) {
                return 1;
            }
			if (flag) break;
        }
        return 0;
    }

    /**
     * Starts at FALSE and becomes TRUE on the first entry equal to the resolved value; a null
     * entry or an entry compareValues cannot decide sets it to null, which only a later match
     * overrides. Example: resolved 5 against ["x", 6] gives null because "x" cannot be compared
     * with a number, while against ["x", 5] it gives TRUE.
     */
    private Boolean evaluateListContains(Object fixedObject, boolean safe) {
		final boolean flag = skipFlag;
        if (valueType != ValueType.LIST) { throw new IllegalStateException(); }
        if (value == null) { return null; }
        List<Object> rhs = (List<Object>) value;
        if (fixedObject == null) {
            Logger.notice(TAG, strings[30]);
            return null;
        }
		Logger.verbose(
				TAG, strings[31] +
						operatorName(operator) +
						strings[26] +
						fixedObject +
						strings[28] +
						rhs
		);

        Boolean result = Boolean.FALSE;
        for (Object object : rhs) {
            if (object == null) {
                // log and skip to next entry
                Logger.verbose(
					TAG, strings[32] +
							fixedObject +
							strings[29]
                );
				result = null;
                continue;
            }

            // Direct equals catches same-type matches; the compareValues call below also catches
            // cross-type ones, such as "5" against 5, which compare as 5.0.
            if (fixedObject.equals(object)) {
                Logger.verbose(
                    TAG,
                    strings[27] +
                    fixedObject +
                    strings[25] +
                    object
                );
                result = true;
				if (!flag) break;
            }

            Boolean stringEquality = compareValues(fixedObject, Operator.EQUALS, object, safe);
            if (stringEquality == null) {
                result = null;
                continue;
            } else if (stringEquality) {
                result = true;
				if (!flag) break;
            }
			if (flag) break;
        }

        if (result == null) {
            return null;
        }

        // NOT_IN negates only a decided result, so an undecided lookup stays null rather than
        // becoming TRUE.
        if (operator == Operator.NOT_IN) {
            return !result;
        }

        if (operator == Operator.IN) {
            return result;
        }

        return null;
    }

    private Boolean evaluateSetIntersects(Object fixedObject) {
        if (valueType != ValueType.SET) { throw new IllegalStateException(); }
        if (value == null) {
            return null;
        }
        Set<String> rhs = (Set<String>) value;
        if (fixedObject == null) {
            Logger.notice(TAG, strings[58]);
            return null;
        }

        Logger.verbose(
            TAG,
            strings[56] +
            operatorName(operator) +
            strings[57] +
            fixedObject +
            strings[55] +
            rhs
        );

        // The resolved value must be a set of strings; TRUE when the two sets share at least one
        // element, for example {"a","b"} against {"b"} is TRUE.
        Set<String> lhs = (Set<String>) fixedObject;
        Set<String> tmp = new HashSet<>(rhs);
        tmp.retainAll(lhs);
        return new Boolean(!tmp.isEmpty());
    }

    private Boolean evaluateMapContains(Object fixedObject) {
		final boolean flag = skipFlag;
        if (valueType != ValueType.MAP) { throw new IllegalStateException(); }
        if (operator != Operator.MAP_CONTAINS) {
            Logger.warn(TAG, strings[2] + operator);
            return null;
        }
        if (value == null) { return null; }
        Map<String, Object> rhs = (Map<String, Object>) value;
        // The resolved value is expected to be a list of maps; the condition holds if any one of
        // them passes the comparison below.
        List<Map<String, Object>> lhs = (List<Map<String, Object>>) fixedObject;
        if (lhs == null) {
            Logger.notice(TAG, strings[3]);
            return null;
        }

        Logger.verbose(
            TAG,
            strings[1] +
            operatorName(operator) +
            strings[5] +
            fixedObject +
            strings[4] +
            rhs
        );

        Condition2 smallerCondition = new Condition2(rhs);
        for (Map<String, Object> larger : lhs) {
            // A non-negative result from Condition2.compare for any map in the list ends the
            // search with TRUE; if none passes, the result is FALSE, never null.
            if (smallerCondition.compare(new Condition2(larger), new ValueComparator()) >= 0) {
                return true;
            }
			if (flag) break;
        }

        return false;
    }

    private Boolean evaluateList(ExperimentSnapshotBuilder builder) {
		final boolean flag = skipFlag;
        if (valueType != ValueType.COMPOUND) { throw new IllegalStateException(); }
        if (value == null) { return null; }

        List<RuleCondition> rules = (List<RuleCondition>) value;
        // An empty compound list is undecided rather than vacuously true or false.
        if (rules.size() < 1) {
            Logger.debug(TAG, strings[50]);
            return null;
        }

        if (operator == Operator.AND) {
            // AND: a FALSE child wins even after undecided ones, since undecided children only set
            // null and the loop keeps going. Example: [TRUE, null] gives null, [null, FALSE] gives
            // FALSE.
            Boolean result = Boolean.TRUE;
            for (RuleCondition rule : rules) {
                if (rule == null) {
                    // skip to next entry
                    result = null;
                    continue;
                }
                Boolean innerResult = rule.evaluate(builder);
                if (innerResult == null) {
                    // skip to next entry
                    result = null;
                    continue;
                }
                if (!innerResult) {
                    result = Boolean.FALSE;
                    break;
                }
				if (flag) break;
            }
            return result;
        }

        if (operator == Operator.OR) {
            // OR mirrors AND: a TRUE child wins at once, otherwise any undecided or missing child
            // leaves the result null. Example: [FALSE, null] gives null.
            Boolean result = Boolean.FALSE;
            for (RuleCondition rule : rules) {
                if (rule == null) {
                    // skip to next entry
                    result = null;
                    continue;
                }
                Boolean innerResult = rule.evaluate(builder);
                if (innerResult == null) {
                    // skip to next entry
                    result = null;
                    continue;
                }
                if (innerResult) {
                    result = Boolean.TRUE;
                    break;
                }
				if (flag) break;
            }
            return result;
        }

        if (operator == Operator.NOT) {
            // NOT takes exactly one child and passes an undecided child through as null.
            if (rules.size() != 1) {
                Logger.error(TAG, strings[49]);
                return null;
            } else {
                RuleCondition rule = rules.get(0);
                if (rule == null) {
                    return null;
                }
                Boolean result = rule.evaluate(builder);
                if (result == null) {
                    return null;
                }
                return !result;
            }
        }

        // These test only whether the single child can be decided: IS_NULL is TRUE for a missing
        // or undecided child and IS_NOT_NULL is TRUE for any decided child, whether that child is
        // TRUE or FALSE.
        if (operator == Operator.IS_NULL || operator == Operator.IS_NOT_NULL) {
            if (rules.size() != 1) {
                Logger.error(TAG, strings[47] + operatorName(operator) + strings[48]);
                return null;
            } else {
                RuleCondition rule = rules.get(0);
                if (rule == null) {
					return operator == Operator.IS_NULL;
				}
                Boolean result = rule.evaluate(builder);
                if (result == null) {
                    return operator == Operator.IS_NULL;
                }
                // Only whether the inner condition could be evaluated matters here.
                return operator != Operator.IS_NULL;
            }
        }

        return null;
    }

    /**
     * For CONFIG conditions the value is a config key, or an operator name for the known and
     * unknown operator checks.
     */
    private Boolean evaluateOperatorOn(ConfigSource config) {
        if (value != null && value instanceof String) {
            if (operator == Operator.IS_UNSET) {
                return lookupValue((String) value, config) == null;
            } else if (operator == Operator.IS_SET) {
                return lookupValue((String) value, config) != null;
            } else if (operator == Operator.HAS_KEY) {
                return hasKey((String) value, config);
            } else if (operator == Operator.LACKS_KEY) {
                return !hasKey((String) value, config);
            } else if (operator == Operator.IS_KNOWN_OPERATOR) {
                return parseOperator((String)value) != Operator.UNKNOWN;
            } else if (operator == Operator.IS_UNKNOWN_OPERATOR) {
                return parseOperator((String)value) == Operator.UNKNOWN;
            }
            Logger.severe(TAG, strings[34] + operatorName(operator));
            return null;
        }

        // Without a usable string key, the negative checks hold and the positive ones fail.
        if (operator == Operator.IS_UNSET || operator == Operator.LACKS_KEY || operator == Operator.IS_UNKNOWN_OPERATOR) {
            return true;
        }

        if (operator == Operator.IS_SET || operator == Operator.HAS_KEY || operator == Operator.IS_KNOWN_OPERATOR) {
            return false;
        }

        Logger.severe(TAG, strings[33] + operatorName(operator));
        return null;
    }

    private Object resolveValue(ExperimentSnapshotBuilder builder) {
        // Only the four value-comparing types have a source to resolve; others throw.
        if (valueType != ValueType.SCALAR && valueType != ValueType.LIST && valueType != ValueType.MAP && valueType != ValueType.SET) {
        	throw new IllegalStateException(strings[35]);
        }

        Object fixedValue = valueSource.resolve(builder);
        if (fixedValue == null) {
        	// Gives the source a chance to act on a missing value; the null is still returned, so
        	// evaluate yields undecided.
        	valueSource.onMissingValue();
        }
        return fixedValue;
    }

    /**
     * Checks the key first so a missing key and a key mapped to null both return null but log
     * differently; a RuntimeException from config.get is logged and also returns null.
     */
    private static Object lookupValue(String key, ConfigSource config) {
        if (!hasKey(key, config)) {
            return null;
        }

        Object result = null;
        try {
            result = config.get(key);
            if (result == null) {
                Logger.debug(TAG, strings[63] + key);
            }
            return result;
        } catch (RuntimeException e) {
            Logger.severe(TAG, strings[61] + key, e);
        }
		Logger.debug(TAG, strings[62] + key);
        return null;
    }

    private static boolean hasKey(String key, ConfigSource config) {
        boolean result = config.containsKey(key);
        if (!result) {
            Logger.debug(TAG, strings[8] + key + strings[9]);
        }
        return result;
    }

    static Operator parseOperator(String name) {
        // Unrecognized names come back as UNKNOWN with a warning instead of throwing, so such
        // conditions parse and then evaluate to null as INVALID.
        Operator operator = Operator.fromString(name);
        if (operator == Operator.UNKNOWN) {
            Logger.warn(TAG, strings[16] + name + strings[17]);
        }
        return operator;
    }

    static String operatorName(Operator operator) {
        // UNKNOWN is logged but still named, so serialization keeps going.
        if (operator == Operator.UNKNOWN) {
            Logger.severe(TAG, strings[60] + operator + strings[59]);
        }
        return operator.toString();
    }

    /**
     * Operators missing from operatorTypes become INVALID, which evaluate treats as undecided.
     */
    static ValueType typeOf(Operator operator) {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }
        Logger.severe(TAG, strings[65] + operator + strings[64]);
        return ValueType.INVALID;
    }

    /**
     * Finds each numeric component for compareVersions.
     */
    private static final Pattern numberPattern = Pattern.compile(decode(""));
}
