/*
 * Concrete builder that binds EventRequestBuilder's self type to this class, so the inherited
 * setters chain and return ViewRequestBuilder.
 */
package com.apptimize;

class ViewRequestBuilder extends EventRequestBuilder<ViewRequestBuilder> {
    protected ViewRequestBuilder(SdkContext context) {
        super(context);
    }

    @Override
    protected ViewRequestBuilder self() { return this; }
}
