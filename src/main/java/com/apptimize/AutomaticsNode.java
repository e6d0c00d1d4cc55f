package com.apptimize;

import java.util.List;

/** The root of an activity's or fragment's views: hands them all current changes. */
class AutomaticsNode implements ViewConfig {
    final ActivityTracker2 tracker;
    final Object owner;
    final Integer page;

    AutomaticsNode(ActivityTracker2 tracker, Object owner, Integer page) {
        this.tracker = tracker;
        this.owner = owner;
        this.page = page;
    }

    @Override
    public VariantSet getVariants() {
        return tracker.nodeStore.getVariants();
    }

    @Override
    public List<Condition2> getConditions() {
        return new RootComponentList(tracker, TagFactory.create(owner.getClass(), TagFactory.TAG, page));
    }
}
