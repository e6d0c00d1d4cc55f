/*
 * JSON object that is filled at construction with the given view's horizontal and vertical scroll
 * offsets, read from getScrollX and getScrollY. It also keeps references to the view and to its
 * owning ViewNode.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollPositionJson extends JSONObject {
	final View view;
	final ViewNode outer;
	
    ScrollPositionJson(ViewNode viewNode, View view) throws JSONException {
    	this.outer = viewNode;
        this.view = view;
        this.put("", this.view.getScrollX());
        this.put("", this.view.getScrollY());
    }

}
