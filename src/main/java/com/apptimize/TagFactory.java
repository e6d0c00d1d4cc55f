package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Makes the view-path part that names a view: its class, its position in the parent and a tag. */
final class TagFactory {
    static final String CLASS = "class";
    static final String INDEX = "index";
    static final String TAG = "tag";

    private TagFactory() {
    }

    static Condition2 create(Class<?> viewClass, String tag, Integer index) {
        Map<String, Object> part = new HashMap<>();
        part.put(CLASS, viewClass.getName());
        part.put(INDEX, index);
        part.put(TAG, tag);
        return new Condition2(part);
    }
}
