/*
 * Receives the result of a hooked call. When it is a View or null, the handler passes it with the
 * call's target to ViewInstrumentation.attachFragment; any other result is only logged as a
 * warning.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewTargetHandler extends MethodHook {
    private static final String messageFormat = decode("");
    final ViewInstrumentation outer;

    ViewTargetHandler(ViewInstrumentation instrumentation) {
        this.outer = instrumentation;
    }

    @Override
    public void handle(Method method, Object target, Object[] args, Object result) {
        // The explicit null check is needed because null fails instanceof. A null result still
        // reaches attachFragment, since casting null to View is allowed.
        if (result == null || (result instanceof View)) {
            ViewInstrumentation.attachFragment(this.outer, target, (View) result);
        } else {
            Logger.warn(ViewInstrumentation.logTag, String.format(messageFormat, result));
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // Same masking scheme as the other decode routines shown here, with its own key values.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
