package com.apptimize;

/** Puts the metadata's url template into the session settings being built. */
class ConfigTransformer extends DefaultVisitor {
    final ConfigBuilder result;
    private BooleanRuleEvaluator enrolled;

    ConfigTransformer(ConfigBuilder result) {
        this.result = result;
    }

    @Override
    public boolean visit(Condition condition) {
        if (enrolled.peek()) {
            result.withAttribute(condition.urlTemplate);
        }
        return true;
    }

    void setEnrolled(BooleanRuleEvaluator enrolled) {
        this.enrolled = enrolled;
    }
}
