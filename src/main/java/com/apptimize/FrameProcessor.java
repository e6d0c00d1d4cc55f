package com.apptimize;

import java.lang.reflect.Method;

/** Rewrites the result of a hooked call. */
interface FrameProcessor {
    Object process(Method method, Object obj, Object result);
}
