package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The changes that may still reach a view, each with how much of its path is already matched, and
 * the changes whose whole path this view completed.
 */
class VariantSet {
    private final List<Experiment> pending;
    private final List<Integer> positions;
    private final List<Experiment> matched;

    private VariantSet(List<Experiment> pending, List<Integer> positions, List<Experiment> matched) {
        this.pending = pending;
        this.positions = positions;
        this.matched = matched;
    }

    static VariantSet empty() {
        return new VariantSet(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }

    static VariantSet of(List<Experiment> experiments) {
        List<Experiment> pending = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (Experiment experiment : experiments) {
            if (experiment.getPath() != null) {
                pending.add(experiment);
                positions.add(0);
            }
        }
        return new VariantSet(pending, positions, Collections.emptyList());
    }

    boolean hasVariants() {
        return !pending.isEmpty() || !matched.isEmpty();
    }

    List<Experiment> getExperiments() {
        return matched;
    }

    List<Trigger> getTriggers() {
        List<Trigger> triggers = new ArrayList<>();
        for (Experiment experiment : matched) {
            if (experiment instanceof Trigger) {
                triggers.add((Trigger) experiment);
            }
        }
        return triggers;
    }

    Integer getHash() {
        return Objects.hash(pending, positions, matched);
    }

    /**
     * Moves each change one part along its path where the part matches the view, hands the
     * changes whose path ends here to the loader, and keeps the rest for the view's children
     * (a path may skip levels).
     */
    VariantSet load(Condition2 part, ViewLoader loader) {
        List<Experiment> nextPending = new ArrayList<>();
        List<Integer> nextPositions = new ArrayList<>();
        List<Experiment> nextMatched = new ArrayList<>();
        Iterator<Integer> position = positions.iterator();
        for (Experiment experiment : pending) {
            JSONArray path = experiment.getPath();
            int at = position.next();
            if (matches(path.optJSONObject(at), part)) {
                at++;
            }
            if (at < path.length()) {
                nextPending.add(experiment);
                nextPositions.add(at);
            } else {
                nextMatched.add(experiment);
                loader.apply(experiment);
            }
        }
        return new VariantSet(nextPending, nextPositions, nextMatched);
    }

    private static boolean matches(JSONObject pathPart, Condition2 part) {
        if (pathPart == null) {
            return false;
        }
        Iterator<String> keys = pathPart.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!String.valueOf(pathPart.opt(key)).equals(String.valueOf(part.get(key)))) {
                return false;
            }
        }
        return true;
    }
}
