/*
 * Applies one change to one view. Only StepAction experiments count: the property is found through
 * the matcher by the step's key, the value is recorded in the shared values map, and it is written
 * only when reading the view shows something different. VariantSet.load calls apply for each
 * change whose path ends at the view.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/** Writes the changes whose path ends at a view to that view where it differs, and keeps the values. */
class ViewLoader {
    private static final String TAG = ViewLoader.class.getSimpleName();
    private final ViewMatcher matcher;
    private final View view;
    private final Map<ViewProperty<?, ?, ?>, Object> values;

    ViewLoader(ViewMatcher matcher, View view, Map<ViewProperty<?, ?, ?>, Object> values) {
        this.matcher = matcher;
        this.view = view;
        this.values = values;
    }

    void apply(Experiment experiment) {
        if (!(experiment instanceof StepAction)) {
            return;
        }
        StepAction step = (StepAction) experiment;
        ViewProperty<?, ?, ?> property = matcher.findProperty(view, step.getKey());
        // No property of that name applies to this view's class, so the change is logged and
        // skipped, and nothing is recorded.
        if (property == null) {
            Logger.warn(TAG, step.getKey() + " " + view.getClass().getName());
            return;
        }
        Object value = step.getValue();
        // The value is recorded even when the view already shows it.
        values.put(property, value);
        try {
            if (value.equals(property.read(view))) {
                return;
            }
        } catch (JSONException | ConverterException e) {
            // A read that fails is logged, and control falls through to the write.
            Logger.verbose(TAG, property.getName(), e);
        }
        property.write(view, value);
    }
}
