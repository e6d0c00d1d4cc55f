package com.apptimize;

import java.util.Map;

/** Selects the attributes that go out with each event: the app's own. */
class DefaultSettingsScope implements SettingsScope {
    @Override
    public boolean matches(Map.Entry<String, Object> attribute) {
        return Scope.ATTRIBUTES.getUnqualifiedKey(attribute.getKey()) != null;
    }
}
