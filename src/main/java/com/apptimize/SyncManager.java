/*
 * Keeps, per group id, the set of member ids fetched from a group source URL, in a concurrent map
 * exposed by getGroupMembers. fetchMembers downloads one group's list. applyKeys trims the map to
 * the ids still needed. collectKeys finds those ids in a rule condition by delegating to
 * SyncManager2. snapshotProvider is null until setCallback is called.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

/** Loads the member lists of the groups that the metadata's rules name, before the metadata is applied. */
class SyncManager {
    static final String TAG = SyncManager.class.getSimpleName();
    final Environment2 context;
    final ExecutorService executor;
    final String groupsUrl;
    /**
     * This is a ConcurrentHashMap, so it takes no null keys or values; a null returned by
     * fetchMembers must not be stored here.
     */
    final Map<String, Set<String>> registry = new ConcurrentHashMap<String, Set<String>>();
    VariantProviderCallback snapshotProvider;
    private final DependencyLoader dependencyLoader = new DependencyLoader(this);

    SyncManager(Environment2 context, ExecutorService executor, String groupsUrl) {
        this.context = context;
        this.executor = executor;
        this.groupsUrl = groupsUrl;
    }

    void setCallback(VariantProviderCallback callback) {
        this.snapshotProvider = callback;
    }

    Lifecycle getDependencyLoader() {
        return dependencyLoader;
    }

    TimeSource getTimeSource() {
        return context.getTimeSource();
    }

    Map<String, Set<String>> getGroupMembers() {
        return registry;
    }

    /** Drops the member lists no longer named. */
    void applyKeys(Set<String> keys) {
        // Trimming goes through the key-set view, so entries whose id is not in keys are removed
        // from the map itself; an empty set clears it.
        registry.keySet().retainAll(keys);
    }

    static Set<String> collectKeys(Condition data, ExperimentSnapshotBuilder builder) throws DependencyResolutionException {
        try {
            // An empty id set is passed as the second argument, and any exception, checked or not,
            // is wrapped in DependencyResolutionException.
            return SyncManager2.collectKeys(data, Collections.<Long>emptySet(), builder);
        } catch (Exception e) {
            throw new DependencyResolutionException(e);
        }
    }

    /** Fetches a group's members, a JSON array of ids; none without a group source; null when they cannot be had. */
    Set<String> fetchMembers(String id) {
        if (groupsUrl == null) {
            return new HashSet<String>();
        }
        try {
            // The URL-encoded id is appended directly to groupsUrl, so groupsUrl must end where
            // the id belongs; for example, an id "a b" is appended as "a+b".
            HttpURLConnection connection = (HttpURLConnection) new URL(groupsUrl + URLEncoder.encode(id, "UTF-8")).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop reads until read returns -1 at the end of the stream; the body is
                // decoded as UTF-8 only once it is complete.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(body.toString("UTF-8"));
                Set<String> members = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    members.add(array.getString(i));
                }
                return members;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Logger.warn(TAG, id, e);
            // Returning null, unlike the empty set returned when there is no source, tells callers
            // the members could not be had.
            return null;
        }
    }
}
