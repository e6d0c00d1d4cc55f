/*
 * An outcome with exactly two values: MATCHED or NOT_MATCHED.
 */
package com.apptimize;

enum AllMatchResult {
    MATCHED, NOT_MATCHED
}
