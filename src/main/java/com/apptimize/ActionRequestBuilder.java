/*
 * Concrete builder that binds ActionRequestBuilder2's self type to this class, so the inherited
 * setters chain and return ActionRequestBuilder.
 */
package com.apptimize;

class ActionRequestBuilder extends ActionRequestBuilder2<ActionRequestBuilder> {
    protected ActionRequestBuilder(SdkContext context) {
        super(context);
    }

    @Override
    protected ActionRequestBuilder self() { return this; }
}
