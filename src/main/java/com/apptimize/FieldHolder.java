package com.apptimize;

/** Holds one value that ClearFieldTask clears. */
class FieldHolder {
    Object value;
}
