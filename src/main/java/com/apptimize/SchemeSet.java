package com.apptimize;

import java.util.HashSet;

/** The names of the view properties whose values name images, each read through its own converter. */
class SchemeSet extends HashSet<String> {
    SchemeSet() {
        add("image");
    }
}
