package com.apptimize;

import java.util.Set;

/** Gets the members loaded for a dependency, or null when they could not be loaded. */
interface LoadCallback {
    void onLoaded(String id, Set<String> members);
}
