/*
 * Holds an ordered list of view properties. The constructor adds text for TextView and image for
 * ImageView, then lets ViewRegistrar add more through add. findProperty returns the first property
 * with the given name that applies to the view's class, and createPropertyArray lists the name and
 * current JSON value of each property that applies.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The view properties that visual changes can set, found by view and name. */
class ViewMatcher {
    private static final String TAG = ViewMatcher.class.getSimpleName();
    static final String NAME = "name";
    private final List<ViewProperty<?, ?, ?>> properties = new ArrayList<>();

    ViewMatcher(Context2 images) {
        add(ViewProperty.create("text", ActionTypes.TEXT, ValueType.of(String.class),
                MethodSetter.forMethod(TextView.class, CharSequence.class, "setText")));
        // Image values are map-typed and converted with a registry built from the given Context2.
        add(ViewProperty.create("image", new BasicActionType<>(ConverterRegistry.from(images)), ValueType.MAP,
                MethodSetter.forMethod(ImageView.class, Drawable.class, "setImageDrawable", "getDrawable")));
        // Registered options come after the two built-ins, so for a view that both apply to,
        // findProperty returns the built-in.
        ViewRegistrar.registerOptions(this);
    }

    void add(ViewProperty<?, ?, ?> property) {
        properties.add(property);
    }

    ViewProperty<?, ?, ?> findProperty(View view, String name) {
        for (ViewProperty<?, ?, ?> property : properties) {
            // Both the name and the view's class must match, so one name can serve different view
            // classes through separate entries.
            if (property.getName().equals(name) && property.appliesTo(view)) {
                return property;
            }
        }
        return null;
    }

    JSONArray createPropertyArray(View view) {
        JSONArray array = new JSONArray();
        for (ViewProperty<?, ?, ?> property : properties) {
            if (property.appliesTo(view)) {
                try {
                    array.put(new JSONObject().put(NAME, property.getName()).put(Experiment.VALUE, property.read(view)));
                } catch (JSONException | ConverterException e) {
                    // A property that can't be read is logged and left out, and the rest are still
                    // listed.
                    Logger.warn(TAG, property.getName(), e);
                }
            }
        }
        return array;
    }
}
