package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks the current stack trace for frames of a view property's methods and
 * warns about every frame that is not the expected caller method.
 */
public class StackTraceMethodChecker {
    private static final String TAG = StackTraceMethodChecker.class.getSimpleName();
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
    };

    /**
     * Undoes the XOR mask applied to the string constants.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Return true if the specified stack trace element matches the method.
     */
    private static boolean isSameMethodFrame(StackTraceElement frame, Method m) {
        return frame.getClassName().equals(m.getDeclaringClass().getName())
                && frame.getMethodName().equals(m.getName());
    }

    /**
     * @return true if the list holds two different methods with the same declaring class
     * and the same name, i.e. overloads.
     */
    private static boolean hasDuplicateMethods(List<Method> methods) {
        for (Method outerMethod : methods) {
            for (Method innerMethod : methods) {
                if (outerMethod.equals(innerMethod)) {
                    continue;
                }
                if (outerMethod.getDeclaringClass().equals(innerMethod.getDeclaringClass())
                        && outerMethod.getName().equals(innerMethod.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return true if the given method appears in the stack trace more than once at the
     * same line number, i.e. it has been entered recursively.
     */
    private static boolean hasRepeatedLine(StackTraceElement[] stackTrace, Method outerMethod) {
        Set<Integer> lineNumbers = new HashSet<Integer>();
        for (StackTraceElement frame : stackTrace) {
            if (isSameMethodFrame(frame, outerMethod)) {
                if (lineNumbers.contains(frame.getLineNumber())) {
                    return true;
                }
                lineNumbers.add(frame.getLineNumber());
            }
        }
        return false;
    }

    /**
     * Logs a warning with a stack trace for every frame of the property's methods that
     * is not the expected caller method.
     *
     * @param property the view property
     * @param method the caller method that would satisfy this view property
     */
    public static void checkCallerMethod(ViewProperty property, Method method) {
        List<Method> methods = property.getMethods();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement frame : stack) {
            for (Method innerMethod : methods) {
                if (isSameMethodFrame(frame, innerMethod)) {
                    boolean legal = false;
                    if (isSameMethodFrame(frame, method)) {
                        legal = true;
                        // overloaded methods and recursive entry are not accepted
                        if (hasDuplicateMethods(methods)) {
                            legal = false;
                        }
                        if (hasRepeatedLine(Thread.currentThread().getStackTrace(), innerMethod)) {
                            legal = false;
                        }
                    }
                    if (!legal) {
                        Logger.warn(TAG, MESSAGES[0] +
                                property.getName() + MESSAGES[1],
                                new Exception());
                    }
                }
            }
        }
    }
}
