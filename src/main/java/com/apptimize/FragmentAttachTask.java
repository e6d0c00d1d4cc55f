/*
 * Adds a fragment to the tracker's registry, then links its root view either directly or through
 * its parent.
 */
package com.apptimize;

import android.view.View;

/**
 * Registers a fragment with the tracker and attaches its view root.
 */
class FragmentAttachTask extends Task {
  final ActivityTracker2 tracker;
  final Object fragment;
  final View root;
  final Integer pageAdapterPosition;

  FragmentAttachTask(ActivityTracker2 tracker, Object fragment, View root, Integer pageAdapterPosition) {
    this.tracker = tracker;
    this.fragment = fragment;
    this.root = root;
    this.pageAdapterPosition = pageAdapterPosition;
  }

  public void run() {
    tracker.fragmentRegistry.register(fragment);

    Boolean isKnown = tracker.knownFragments.get(fragment);
    // Direct attachment happens if the tracker accepts all fragments or knownFragments maps this
    // fragment to true; a missing entry counts as unknown. Unknown fragments go through
    // attachViaParent and att(null, root).
    if (!tracker.onlyKnownFragments || (isKnown != null && isKnown)) {
      AutomaticsNode attachTo = tracker.createNode(fragment, root, pageAdapterPosition);
      tracker.att(attachTo, root);
      if (!ActivityTracker2.flowFlag) {
        return;
      }
    }

    tracker.attachViaParent(fragment, pageAdapterPosition);
    tracker.att(null, root);
  }
}
