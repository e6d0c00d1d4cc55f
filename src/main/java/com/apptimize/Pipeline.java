package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** The walk that decides the user's variants: places the user in each test, then runs the rules' transformers. */
class Pipeline extends ScreenTracker {
    final Visitor converter;
    final List<StackedTransformer<?, ?>> transformers = new ArrayList<StackedTransformer<?, ?>>();

    Pipeline(String userId, String userKey, Visitor converter) {
        super(userKey != null ? userKey : userId);
        this.converter = converter;
    }

    void add(StackedTransformer<?, ?> transformer) {
        transformers.add(transformer);
    }

    @Override
    public boolean visit(Condition condition) {
        ConditionCollector.walk(condition, converter, transformers, this);
        return false;
    }
}
