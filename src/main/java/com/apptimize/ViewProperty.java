/*
 * Pairs a property name with an ActionTypes converter between Java and JSON values and a
 * MethodSetter that reaches the view. read converts the getter's value to JSON, and write converts
 * JSON back and calls the setter. ViewMatcher and ViewLoader use these to list and apply visual
 * changes.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/** A property of a view that visual changes may set, read and written in its JSON form. */
class ViewProperty<V extends View, T, J> {
    private final String name;
    private final ActionTypes<T> type;
    final ValueType valueType;
    private final MethodSetter accessor;

    private ViewProperty(String name, ActionTypes<T> type, ValueType valueType, MethodSetter accessor) {
        this.name = name;
        this.type = type;
        this.valueType = valueType;
        this.accessor = accessor;
    }

    static <V extends View, T> ViewProperty<V, T, Object> create(String name, ActionTypes<T> type, ValueType valueType, MethodSetter accessor) {
        return new ViewProperty<>(name, type, valueType, accessor);
    }

    String getName() {
        return name;
    }

    boolean appliesTo(View view) {
        // Matches any instance of the accessor's owner class, subclasses included.
        return accessor.owner.isInstance(view);
    }

    List<Method> getMethods() {
        // Empty list when the accessor has no setter.
        return accessor.setter == null ? Collections.emptyList() : Collections.singletonList(accessor.setter);
    }

    @SuppressWarnings("unchecked")
    Object read(View view) throws JSONException {
        Object json = type.toJson((T) accessor.get(view));
        // A CharSequence such as styled text becomes a plain String, so ViewLoader's equals check
        // against a JSON string can succeed.
        return json instanceof CharSequence ? json.toString() : json;
    }

    void write(View view, Object json) {
        try {
            accessor.set(view, type.toJava(json));
        } catch (JSONException e) {
            // The conversion failure is rethrown unchecked, with the property name prefixed to the
            // message.
            throw new ConverterException(name + ": " + e.getMessage());
        }
    }
}
