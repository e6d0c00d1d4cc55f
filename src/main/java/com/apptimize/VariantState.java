/*
 * Two-valued on/off state for a variant.
 */
package com.apptimize;

enum VariantState {
    ON, OFF
}
