/*
 * Collects named reflective methods for a target object and turns them into an AnalyticsHook.
 * addMethod makes each method accessible and stores it by name, returning the builder for
 * chaining. buildProxy gives the target and the map to a MethodDispatcher, has a LoaderFactory
 * build an EventDispatcher for a class named after the target's class plus a suffix, and pairs
 * dispatcher and proxy in the hook.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ProxyBuilder
{
    private static final String[] s;

    private Object target;

    /**
     * Name-to-method map; adding the same name twice keeps the later method.
     */
    private Map<String, Method> methods = new HashMap<>();

    public ProxyBuilder(Object target)
    {
        this.target = target;
    }

    public ProxyBuilder addMethod(String name, Method method)
    {
        method.setAccessible(true);
        this.methods.put(name, method);
        return this;
    }

    public AnalyticsHook buildProxy(RuntimeState state)
    {
        try {
            MethodDispatcher dispatcher = new MethodDispatcher(this.target, this.methods);

            LoaderFactory loaderFactory = new LoaderFactory(dispatcher);

            // The proxy method is looked up by the parameter types MethodDispatcher, String and
            // Object[], in that order.
            EventDispatcher proxy = loaderFactory.forClass(this.target.getClass().getName() + s[0])
                    .withMethod(s[1], MethodLookup.byTypes(MethodDispatcher.class, String.class, Object[].class))
                    .build(state);

            return new AnalyticsHook(dispatcher, proxy);
        } catch (NoSuchMethodException e) {
            // A failed method lookup is logged here instead of being thrown.
            Logger.error(AnalyticsHook.TAG, s[2], e);

            // Callers must handle a null hook when the lookup fails.
            return null;
        }
    }

    static {
        String[] strings = new String[3];
        String[] encoded = {"", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 68;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
        s = strings;
    }
}
