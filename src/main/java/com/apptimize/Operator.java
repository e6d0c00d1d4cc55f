package com.apptimize;

/** The operators a targeting rule names; the JSON name of each is its constant's name. */
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL,
    IS_TRUE, MAP_CONTAINS, IN, NOT_IN, INTERSECTS, AND, OR, NOT, IS_NULL, IS_NOT_NULL,
    IS_UNSET, IS_SET, HAS_KEY, LACKS_KEY, IS_KNOWN_OPERATOR, IS_UNKNOWN_OPERATOR, UNKNOWN;

    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
