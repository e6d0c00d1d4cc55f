/*
 * Concrete builder that binds IdFilterBuilder's self type to this class, so the inherited setters
 * chain and return QuerySubBuilder.
 */
package com.apptimize;

class QuerySubBuilder extends IdFilterBuilder<QuerySubBuilder> {
    protected QuerySubBuilder(SdkContext context) {
        super(context);
    }

    @Override
    protected QuerySubBuilder self() { return this; }
}
