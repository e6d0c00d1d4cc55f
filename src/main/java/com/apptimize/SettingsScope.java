package com.apptimize;

import java.util.Map;

/** Selects stored attributes by their qualified key. */
public interface SettingsScope {
    boolean matches(Map.Entry<String, Object> attribute);
}
