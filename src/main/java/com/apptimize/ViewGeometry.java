package com.apptimize;

import android.graphics.Point;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/** Where a view sits in its window, and its padding. */
final class ViewGeometry {
    private ViewGeometry() {
    }

    /** The distance from the view's parent-relative position to its position in the window. */
    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static JSONObject getInsets(View view) throws JSONException {
        return new JSONObject().put("left", view.getPaddingLeft()).put("top", view.getPaddingTop())
                .put("right", view.getPaddingRight()).put("bottom", view.getPaddingBottom());
    }
}
