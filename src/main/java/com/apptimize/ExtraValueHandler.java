/*
 * Sends a custom event named by the hooked call's first argument, with its second argument stored
 * under extraValueKey; a null second argument gives an empty attribute map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

class ExtraValueHandler extends MethodHook {
    final String extraValueKey;
    final EventType source;
    final EventProxyFactory outer;

    ExtraValueHandler(EventProxyFactory factory, String extraValueKey, EventType eventType) {
        this.outer = factory;
        this.extraValueKey = extraValueKey;
        this.source = eventType;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        // The first argument must be a String, or this cast throws ClassCastException.
        String name = (String) args[0];
        HashMap<String, Object> properties = new HashMap<>();
        if (args[1] != null) {
            properties.put(this.extraValueKey, args[1]);
        }
        this.outer.eventQueue.sendCustomEvent(name, this.source, properties);
    }
}
