package com.apptimize;

import java.lang.reflect.Method;

/** What runs when a hooked method is called: invoke with its arguments, handle also with its result. */
abstract class MethodHook {
    public void invoke(Method method, Object target, Object[] args) {
    }

    public void handle(Method method, Object target, Object[] args, Object result) {
        invoke(method, target, args);
    }
}
