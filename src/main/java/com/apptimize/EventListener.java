/*
 * Receives timestamps and named events together with their type and variables.
 */
package com.apptimize;

import java.util.Map;

public interface EventListener {
    void onTimestamp(long timestamp);

    void onEvent(String name, EventType type, Map<String, Object> namedVariables);
}
