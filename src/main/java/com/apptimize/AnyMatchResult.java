/*
 * An outcome with exactly two values: MATCHED or NOT_MATCHED.
 */
package com.apptimize;

enum AnyMatchResult {
    MATCHED, NOT_MATCHED
}
