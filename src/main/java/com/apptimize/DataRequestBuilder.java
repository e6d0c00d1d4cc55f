/*
 * Concrete builder that binds ItemRequestBuilder's self type to this class, so the inherited
 * setters chain and return DataRequestBuilder.
 */
package com.apptimize;

class DataRequestBuilder extends ItemRequestBuilder<DataRequestBuilder> {
    protected DataRequestBuilder(SdkContext context) {
        super(context);
    }

    @Override
    protected DataRequestBuilder self() { return this; }
}
