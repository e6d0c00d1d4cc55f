package com.apptimize;

import org.json.JSONObject;

/** A trigger that fires when the view its path leads to appears or goes. */
class ScreenAction extends Experiment implements Trigger {
    ScreenAction(JSONObject json) {
        super(json);
    }

    @Override
    public String getType() {
        return super.getType();
    }

    @Override
    public long getId() {
        return super.getId();
    }
}
