/*
 * Lists, as a JSON array, the indexes of a view group's children that are VISIBLE; for example,
 * children visible, gone, visible give [0, 2].
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/** The positions of a view group's visible children. */
final class ViewChildren {
    private ViewChildren() {
    }

    static JSONArray describeChildren(ViewGroup group) {
        JSONArray visible = new JSONArray();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Both INVISIBLE and GONE children are left out.
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                visible.put(i);
            }
        }
        return visible;
    }
}
