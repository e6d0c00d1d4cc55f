package com.apptimize;

/** Places the user at a position in 0..999 per test name, which each variant record's sample ranges are tested against. */
class ScreenTracker extends DefaultVisitor {
    private final String userId;
    private int position;

    ScreenTracker(String userId) {
        this.userId = userId;
    }

    /** Called as a walk enters a node, before the transformers see it. */
    void enter(ConfigNode node) {
        if (node instanceof ExperimentRecord) {
            position = Math.floorMod((userId + ((ExperimentRecord) node).getTestName()).hashCode(), 1000);
        }
    }

    int getPosition() {
        return position;
    }
}
