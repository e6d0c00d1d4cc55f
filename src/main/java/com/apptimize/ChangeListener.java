package com.apptimize;

import java.util.Set;

/** Told which tests ("name") and variants ("name/variant") have just run for the first time. */
interface ChangeListener {
    void onChanged(Set<String> keys);
}
