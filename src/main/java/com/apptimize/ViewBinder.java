/*
 * Attaches tracking nodes to Android views and keeps one node per view in a weak map, so entries
 * go once a view is garbage collected. getOrCreateBinding lets the resolver prepare the view, then
 * reuses an existing node with new config or builds one whose kind depends on the view:
 * AdapterView, supported container, resolvable view or plain view. createBinding instead always
 * ends with a StandaloneNode, reporting container views first. The constructor builds helper
 * objects that receive this binder, and the getters expose the shared tracker, state and recorder.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewBinder
{
    private static final String[] messages;
    private static final String TAG;

    /**
     * Shared counter read by the constructor and by getOrCreateBinding; while it is zero, each
     * branch there stores and returns its node at once.
     */
    public static int flowFlag = 0;

    private final ViewResolver resolver;

    public ViewMatcher getTracker() {
        return tracker;
    }

    public ApptimizeState getEvents() {
        return events;
    }

    public ValueRecorder getTimer() {
        return timer;
    }

    private final ViewMatcher tracker;
    private final ApptimizeState events;
    private final ValueRecorder timer;
    private final BinderContext context;

    public ViewResolver getResolver() {
        return resolver;
    }

    private final ContainerSupport containerSupport;

    private final AdapterViewHooks adapterViewHooks;

    private final ViewScanner viewScanner;

    private final HierarchyListener hierarchyListener;

    /**
     * Weak keys let a view be collected while still bound; all access goes through the
     * synchronized putBinding and findBinding.
     */
    private final Map<View, TrackedNode> bindings = new WeakHashMap<View, TrackedNode>();

    public ViewBinder(ClassLoader loader, ViewMatcher tracker, ApptimizeState events, ValueRecorder timer,
                          BinderContext context) {
        int enableTyped = flowFlag;

        this.tracker = tracker;
        this.events = events;
        this.timer = timer;

        this.adapterViewHooks = new AdapterViewHooks(this, context);
        this.containerSupport = new ContainerSupport(context);
        this.viewScanner = new ViewScanner(this);
        this.hierarchyListener = new HierarchyListener(this);
        this.resolver = new ViewResolver(this, loader, context);

        this.context = context;
        // When Task.flag is set, each construction raises the shared flowFlag by one, which
        // changes the path later getOrCreateBinding calls take.
        if (Task.flag){
            enableTyped++;
            flowFlag = enableTyped;
        }
    }

    /**
     * Returns false only when the class named by messages[0] loads and the view is an instance of
     * it; if that class is not found, the warning is logged and every view counts as excluded.
     */
    public boolean isExcludedView(View view) {
        boolean ret = true;
        try {
            Class viewClass = Class.forName(messages[0]);
            ret = !viewClass.isInstance(view);
        } catch (ClassNotFoundException e) {
            Logger.warn(TAG, messages[1], e);
        }
        return ret;
    }

    public TrackedNode getOrCreateBinding(View key, ViewConfig metadata, Integer pageIndex) {
        // Read once, so the whole call follows one path even if the field changes meanwhile.
        int internals = flowFlag;
        this.resolver.prepare(key);
        TrackedNode binding = this.findBinding(key);
        if (binding == null) {
            // The kinds are tested in order AdapterView, container, resolvable, so a view that
            // matches several gets the earliest kind.
            if (key instanceof AdapterView) {
                // Create a tracking node for the AdapterView.
                AdapterViewNode newBinding = new AdapterViewNode((AdapterView) key,
                        metadata, pageIndex, this);
                adapterViewHooks.register((AdapterView)key, newBinding);
                binding = newBinding;
                // With a non-zero counter, control goes on past each branch, and the
                // GenericViewNode built at the end is the node stored and returned; an
                // AdapterView's hooks still hold the earlier node.
                if (internals == 0){
                    this.putBinding(key, binding);
                    binding.attach();
                    return binding;
                }
            }
            if (ContainerSupport.isContainer(key)) {
                // Create a tracking node for a supported container view.
                binding = new ContainerNode((ViewGroup) key,
                        metadata, pageIndex, this);
                if (internals == 0){
                    this.putBinding(key, binding);
                    binding.attach();
                    return binding;
                }
            }
            if (ViewResolver.isResolvable(key)) {
                // Create a tracking node for a view the resolver handles.
                binding = new ResolvedNode(key,
                        metadata, pageIndex, this);
                if (internals == 0){
                    this.putBinding(key, binding);
                    binding.attach();
                    return binding;
                }
            }

            // Create a tracking node for a generic view.
            binding = new GenericViewNode(key,
                    metadata, pageIndex, this);
            this.putBinding(key, binding);
            binding.attach();
        } else {
            // Reuse existing binding.
            binding.update(metadata, pageIndex);
        }

        return binding;
    }

    /**
     * Replaces any node that is not a StandaloneNode with a new one and attaches it. An existing
     * StandaloneNode is updated with a null page index, and its page index is then set on its own.
     */
    public TrackedNode createBinding(View key, ViewConfig metadata, Integer pageIndex) {
        TrackedNode binding = this.findBinding(key);

        if(binding == null || !(binding instanceof StandaloneNode)) {
            if (key instanceof AdapterView) {
                context.getReporter().report(EventType2.CONTAINER_VIEW_BINDING);
            }
            else if (ContainerSupport.isContainer(key)) {
                context.getReporter().report(EventType2.CONTAINER_VIEW_BINDING);
            }

            binding = new StandaloneNode(key, metadata, pageIndex, this);
            this.putBinding(key, binding);
            binding.attach();
        } else {
            binding.update(metadata, null);
            ((StandaloneNode)binding).setPageIndex(pageIndex);
        }

        return binding;
    }

    /**
     * Synchronized because a WeakHashMap is not thread-safe by itself.
     */
    public synchronized void putBinding(View key, TrackedNode value) {
        this.bindings.put(key, value);
    }

    public synchronized TrackedNode findBinding(View key) {
        return this.bindings.get(key);
    }

    static {
        // Each character is XOR-ed with a key picked by its position modulo 5; messages[0] is the
        // class name that isExcludedView loads and messages[1] is its warning text.
        String[] strings = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 12;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
        messages = strings;
        // Log tag taken from the simple class name.
        TAG = ViewBinder.class.getSimpleName();
    }
}
