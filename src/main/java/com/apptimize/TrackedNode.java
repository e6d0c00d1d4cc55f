/*
 * Extends ViewConfig with what a node bound to a view does over its life, from attaching and
 * updating to refreshing, JSON output and firing its start and stop triggers.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A view bound to the visual changes that apply to it. */
interface TrackedNode extends ViewConfig {
    void attach();

    void update(ViewConfig viewConfig, Integer index);

    void lock();

    void refresh();

    JSONObject toJson() throws JSONException;

    void updateChildren();

    void collectNodes(Set<ViewConfig> set);

    void refreshIfNeeded(boolean force, Set<ViewConfig> set);

    void onPropertyChanged(ViewProperty viewProperty, Method method);

    void fireStartTriggers();

    void fireStopTriggers();
}
