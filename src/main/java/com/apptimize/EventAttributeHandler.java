package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class EventAttributeHandler extends MethodHook {
    final String[] attrKeys;
    final String standardEventName;
    final EventType source;
    final EventProxyFactory outer;

    EventAttributeHandler(EventProxyFactory factory, String[] strArr, String str, EventType eventType) {
        this.outer = factory;
        this.attrKeys = strArr;
        this.standardEventName = str;
        this.source = eventType;
    }

    @Override // com.apptimize.MethodHook
    public void invoke(Method method, Object obj, Object[] objArr) {
        boolean shortCircuit = EventProxyFactory.shortCircuit;
        HashMap hashMap = new HashMap();
        if (objArr.length > this.attrKeys.length && objArr[this.attrKeys.length] != null) {
            hashMap.putAll((Map) objArr[this.attrKeys.length]);
        }
        int i = 0;
        while (i < this.attrKeys.length) {
            Object obj2 = objArr[i];
            if (!(obj2 == null || this.attrKeys[i] == null)) {
                hashMap.put(this.attrKeys[i], obj2);
            }
            i++;
            if (shortCircuit) {
                break;
            }
        }
        this.outer.eventQueue.sendCustomEvent(this.standardEventName, this.source, hashMap);
    }
}
