/*
 * Resolves a targeting value by looking up a URL template by key in the session info, filling it
 * with the runtime properties and API version through RuleCondition.buildUrl, and returning the
 * group-member set loaded under that URL; writeTo records only the key.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The set of groups that a URL, built from the metadata's template for this user, was loaded with. */
class UrlTemplateValueSource extends ValueSource {
    final String templateKey;

    UrlTemplateValueSource(String templateKey) {
        this.templateKey = templateKey;
    }

    @Override
    Object resolve(ExperimentSnapshotBuilder builder) {
        Object template = builder.getSessionInfo().getUrlTemplates().get(templateKey);
        Map<String, Set<String>> members = builder.getGroupMembers();
        // No template under this key, or no group members loaded yet, both give null before any
        // URL is built.
        if (template == null || members == null) {
            return null;
        }
        String url = RuleCondition.buildUrl((String) template, builder.getRuntimeProperties(), builder.getApiVersion());
        // A URL that fails to build, or one with no loaded entry, also gives null.
        return url == null ? null : members.get(url);
    }

    @Override
    void writeTo(JSONObject out) throws JSONException {
        out.put("urlTemplate", templateKey);
    }
}
