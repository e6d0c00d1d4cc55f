/*
 * Reapplies the node's stored value for one property to one view.
 */
package com.apptimize;

import android.view.View;

/** Writes a change's value back to a view after app code set that property. */
class PropertyUpdater extends Task {
    final ViewNode node;
    final ViewProperty property;
    final View view;

    PropertyUpdater(ViewNode node, ViewProperty property, View view) {
        this.node = node;
        this.property = property;
        this.view = view;
    }

    public void run() {
        if (!node.propertyValues.containsKey(property)) {
            return;
        }
        // The flag is raised for the write and then restored to its earlier value, not to false. A
        // nested call therefore keeps an outer call's mark, and a throw cannot leave the flag
        // raised.
        boolean wasApplying = node.applyingProperties;
        node.applyingProperties = true;
        try {
            property.write(view, node.propertyValues.get(property));
        } finally {
            node.applyingProperties = wasApplying;
        }
    }
}
