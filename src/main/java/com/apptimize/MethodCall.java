package com.apptimize;

/**
 * Holds a name together with its argument values.
 */
class MethodCall {
    private String name;
    private Object[] args;

    public MethodCall(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }
}
