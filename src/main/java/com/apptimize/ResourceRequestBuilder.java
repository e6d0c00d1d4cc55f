/*
 * Concrete builder that binds ResourceRequestBuilder2's self type to this class, so the inherited
 * setters chain and return ResourceRequestBuilder.
 */
package com.apptimize;

class ResourceRequestBuilder extends ResourceRequestBuilder2<ResourceRequestBuilder> {

    protected ResourceRequestBuilder(SdkContext context) { super(context); }

    @Override
    protected ResourceRequestBuilder self() { return this; }
}
