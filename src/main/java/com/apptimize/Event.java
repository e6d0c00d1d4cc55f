/*
 * Captures a request builder's state as JSON at construction: the concrete event class's simple
 * name as type, the context's creation time, then each non-static field of the builder and its
 * superclasses, read by reflection, except fields typed SdkContext. A failure stops the filling
 * and is only logged, so the event keeps whatever was written before it.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/** A request built from a RequestBuilder: the builder's values as JSON, ready to store and send. */
abstract class Event {
    static int mode;
    static int flag;
    static int flowFlag;

    private final JSONObject json = new JSONObject();

    Event(RequestBuilder<?, ?> builder) {
        try {
            json.put("type", getClass().getSimpleName());
            json.put("time", builder.getContext().createdAt);
            // The walk runs from the builder's own class upward, so a superclass field with the
            // same name as a subclass field overwrites the subclass value.
            for (Class<?> c = builder.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && field.getType() != SdkContext.class) {
                        field.setAccessible(true);
                        json.put(field.getName(), JsonMapper.toJsonValue(field.get(builder)));
                    }
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            Logger.warn(Event.class.getSimpleName(), getClass().getSimpleName(), e);
        }
    }

    JSONObject toJson() {
        return json;
    }
}
