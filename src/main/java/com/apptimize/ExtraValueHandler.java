package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

class ExtraValueHandler extends MethodHook {
    final String extraValueKey;
    final EventType source;
    final EventProxyFactory outer;

    ExtraValueHandler(EventProxyFactory factory, String str, EventType eventType) {
        this.outer = factory;
        this.extraValueKey = str;
        this.source = eventType;
    }

    @Override // com.apptimize.MethodHook
    public void invoke(Method method, Object obj, Object[] objArr) {
        String str = (String) objArr[0];
        HashMap hashMap = new HashMap();
        if (objArr[1] != null) {
            hashMap.put(this.extraValueKey, objArr[1]);
        }
        this.outer.eventQueue.sendCustomEvent(str, this.source, hashMap);
    }
}
