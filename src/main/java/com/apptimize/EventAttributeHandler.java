/*
 * Turns a hooked method call into a custom event. Positional arguments are paired with attrKeys by
 * index, and an optional trailing Map adds extra attributes. The combined map is sent through the
 * factory's EventQueue under a fixed event name and source.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class EventAttributeHandler extends MethodHook {
    final String[] attrKeys;
    final String standardEventName;
    final EventType source;
    final EventProxyFactory outer;

    EventAttributeHandler(EventProxyFactory factory, String[] attrKeys, String standardEventName, EventType eventType) {
        this.outer = factory;
        this.attrKeys = attrKeys;
        this.standardEventName = standardEventName;
        this.source = eventType;
    }

    @Override
    public void invoke(Method method, Object target, Object[] args) {
        boolean shortCircuit = EventProxyFactory.shortCircuit;
        HashMap attributes = new HashMap();
        // The argument just past the keyed ones is read as a Map of extra attributes. It is copied
        // first, so a keyed argument with the same name replaces its entry.
        if (args.length > this.attrKeys.length && args[this.attrKeys.length] != null) {
            attributes.putAll((Map) args[this.attrKeys.length]);
        }
        int i = 0;
        while (i < this.attrKeys.length) {
            Object value = args[i];
            if (!(value == null || this.attrKeys[i] == null)) {
                attributes.put(this.attrKeys[i], value);
            }
            i++;
            if (shortCircuit) {
                break;
            }
        }
        this.outer.eventQueue.sendCustomEvent(this.standardEventName, this.source, attributes);
    }
}
