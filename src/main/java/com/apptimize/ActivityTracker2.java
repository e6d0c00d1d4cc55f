/*
 * Follows the current activity and binds its views to stored visual changes. Start and resume
 * callbacks record the activity in uiScheduler, and resume also runs ApplyListTask. Pause fires
 * the stop triggers of the decor view's binding. attachActivity binds the decor view under a new
 * AutomaticsNode. applyEditorMessage stores parsed changes in nodeStore before it binds, so the
 * binding sees them.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the app's activities and fragments and binds their views to the visual changes of the
 * variants the user is in.
 */
class ActivityTracker2 implements OuterHolder, ValueRecorder {
    static final String LOG_TAG = ActivityTracker2.class.getSimpleName();
    static boolean flowFlag;
    final ExperimentManager nodeSource;
    final ImageLoader validator;
    final NodeHolder nodeStore = new NodeHolder();
    final ApptimizeState uiScheduler = new ApptimizeState();
    final ViewInstrumentation fragmentRegistry = new ViewInstrumentation(this);
    final Map<Object, Boolean> knownFragments = new WeakHashMap<>();
    boolean onlyKnownFragments;
    final ViewBinder binder;
    final ViewScanner scrollHandler;
    /**
     * Weak so that decor views of destroyed activities can still be collected; add returns false
     * for a root already seen.
     */
    private final Set<View> scrollRoots = java.util.Collections.newSetFromMap(new WeakHashMap<>());

    ActivityTracker2(ActivityEventSource activities, ExperimentManager manager, ImageLoader images, BinderContext context) {
        this.nodeSource = manager;
        this.validator = images;
        Context2 drawables = images.newRequestHandler();
        // The handler is published as Context2.CURRENT before the binder is built around the same
        // handler.
        Context2.CURRENT.set(drawables);
        this.binder = new ViewBinder(ActivityTracker2.class.getClassLoader(), new ViewMatcher(drawables), uiScheduler, this, context);
        this.scrollHandler = new ViewScanner(binder);
        // Registered only after binder and scrollHandler are set, since the lifecycle callbacks
        // use both.
        activities.addCallbacks(new ActivityLifecycleAdapter(this));
    }

    @Override
    public void handleStart(Activity activity) {
        uiScheduler.setActivity(activity);
    }

    @Override
    public void handleResume(Activity activity) {
        uiScheduler.setActivity(activity);
        new ApplyListTask(this, true).run();
    }

    @Override
    public void handlePause(Activity activity) {
        TrackedNode root = binder.findBinding(activity.getWindow().getDecorView());
        // findBinding gives null for a decor view that was never bound, and then there are no stop
        // triggers to fire.
        if (root != null) {
            root.fireStopTriggers();
        }
    }

    /** Binds the current activity's views to the stored changes. */
    void attachActivity() {
        Activity activity = uiScheduler.getActivity();
        // Null until a start or resume has recorded an activity; nothing is bound then.
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Adds the scroll listener once per decor view, so repeated attaches don't stack duplicate
        // listeners.
        if (scrollRoots.add(root)) {
            root.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        scrollHandler.setRoot(root);
        att(createNode(activity, root, null), root);
    }

    AutomaticsNode createNode(Object owner, View root, Integer pageAdapterPosition) {
        return new AutomaticsNode(this, owner, pageAdapterPosition);
    }

    /** Binds a root view under the given root node, or rebinds the children of its node when there is none. */
    void att(AutomaticsNode node, View root) {
        // With no node, an existing binding only refreshes its children, and an unbound root is
        // left alone.
        if (node == null) {
            TrackedNode bound = binder.findBinding(root);
            if (bound != null) {
                bound.updateChildren();
            }
            return;
        }
        binder.getOrCreateBinding(root, node, node.page).fireStartTriggers();
    }

    void attachViaParent(Object fragment, Integer pageAdapterPosition) {
        // Ignores both arguments and rebinds the whole current activity.
        attachActivity();
    }

    @Override
    public void recordLong(long id) {
        Trace.record(LOG_TAG, id);
    }

    /** Shows the changes of a message from the visual editor on the current activity. */
    static void applyEditorMessage(ActivityTracker2 tracker, JSONObject message) {
        try {
            // A JSONException thrown by parse skips set, so the stored changes and the views stay
            // as they were.
            tracker.nodeStore.set(ActionListParser.parse(message));
            tracker.attachActivity();
        } catch (JSONException e) {
            Logger.warn(LOG_TAG, message.toString(), e);
        }
    }
}
