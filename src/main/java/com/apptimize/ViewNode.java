/*
 * Wraps one Android View, held weakly, as a node in a tree of tracked views: it loads the
 * experiment variants that apply to it through its parent configuration, records their ids, and
 * writes stored property values back onto the view when they drift. The constructor takes the
 * matcher, state and recorder from the ViewBinder; attach then loads variants and builds child
 * nodes, while update, refresh and refreshIfNeeded keep the node current afterwards.
 * applyingProperties and propertiesInProgress stop writes made by this node from re-entering
 * onPropertyChanged. toJson serializes geometry, conditions, properties and children recursively.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements TrackedNode {
    private final ApptimizeState state;
    private final ValueRecorder recorder;
    private final ViewBinder binder;
    final ViewMatcher matcher;
    /**
     * Supplies the variants and conditions this node narrows; update replaces it only while the
     * node is unlocked.
     */
    private ViewConfig parent;
    /**
     * Once lock sets this, update keeps parent and index, and refreshIfNeeded does nothing unless
     * forced.
     */
    private boolean locked;
    /**
     * Position among the parent's children, fed into createCondition.
     */
    private Integer index;
    /**
     * The node does not keep the view alive; methods that read it check for null and fall back to
     * empty results or do nothing.
     */
    private final WeakReference<View> viewRef;
    /**
     * Hash of the last applied variant set; null until applyVariants first completes.
     */
    private Integer variantsHash;
    private List<Trigger> triggers;
    VariantSet variants;
    private List<TrackedNode> children;
    /**
     * Values to keep on the view per property; handed to ViewLoader when variants load and written
     * back by applyPropertiesExcept.
     */
    Map<ViewProperty<?, ?, ?>, Object> propertyValues;
    /**
     * True while this node writes properties, so resulting change callbacks are ignored.
     */
    boolean applyingProperties;
    /**
     * Properties whose change is being handled now, guarding against re-entry for the same
     * property.
     */
    private Set<ViewProperty<?, ?, ?>> propertiesInProgress;
    static final String TAG;
    private static final String[] STRINGS;

    public ViewNode(View view, ViewConfig viewConfig, Integer index, ViewBinder viewBinder) {
        int flag = ViewBinder.flowFlag;
        this.locked = false;
        this.variantsHash = null;
        this.triggers = new ArrayList();
        this.applyingProperties = false;
        this.propertiesInProgress = new HashSet();
        this.viewRef = new WeakReference(view);
        this.parent = viewConfig;
        this.index = index;
        this.propertyValues = new HashMap();
        this.binder = viewBinder;
        this.matcher = viewBinder.getTracker();
        this.state = viewBinder.getEvents();
        this.recorder = viewBinder.getTimer();
        this.children = new ArrayList();
        // Starting empty means the first applyVariants never returns early, because that early
        // path needs the current set to have variants.
        this.variants = VariantSet.empty();
        if (flag != 0) {
            Task.flowToggle = !Task.flowToggle;
        }
    }

    @Override
    public void attach() {
        // Runs while children is still empty, so the child refresh loop in applyVariants has
        // nothing to visit; the children are built afterwards.
        refresh();
        this.children = collectChildren();
    }

    @Override
    public void update(ViewConfig viewConfig, Integer index) {
        // A locked node keeps its position but is still refreshed.
        if (!this.locked) {
            this.parent = viewConfig;
            this.index = index;
        }
        refresh();
    }

    @Override
    public void lock() {
        this.locked = true;
    }

    private VariantSet loadVariants() {
        View view = this.viewRef.get();
        // This view's condition (its class and index) narrows the parent's variants.
        return view == null ? VariantSet.empty() : this.parent.getVariants().load(createCondition(view), new ViewLoader(this.matcher, view, this.propertyValues));
    }

    @Override
    public void refresh() {
        applyVariants(loadVariants());
    }

    private void applyVariants(VariantSet variantSet) {
        int flag = ViewBinder.flowFlag;
        // Returns early only when both the old and new sets have variants and the new hash equals
        // the stored one; a change to an empty set, or the first call, always proceeds.
        if (this.variants.hasVariants() && variantSet.hasVariants() && variantSet.getHash().equals(this.variantsHash)) {
            return;
        }
        // The traced count is the size of the old set, since the field is replaced on the next
        // line.
        Trace.trace(STRINGS[7] + this.index + STRINGS[9] + this.variants.getExperiments().size(), this.viewRef.get());
        this.variants = variantSet;
        // Assigning the new set first matters: each child reloads from its parent's getVariants,
        // which now returns the new set.
        for (TrackedNode child : this.children) {
            child.refresh();
            if (flag != 0) {
                break;
            }
        }
        for (Experiment experiment : this.variants.getExperiments()) {
            Trace.record(STRINGS[8], experiment);
            // Records the id of each experiment now applying to this view.
            this.recorder.recordLong(experiment.getId());
            if (flag != 0) {
                break;
            }
        }
        this.triggers = this.variants.getTriggers();
        registerLayoutListener();
        // The hash is stored last, after triggers and the layout listener are in place.
        this.variantsHash = variantSet.getHash();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    protected List<TrackedNode> collectChildren() {
        int flag = ViewBinder.flowFlag;
        List<TrackedNode> list = new ArrayList<>();
        View view = this.viewRef.get();
        if (view == null) {
            return list;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            int position = 0;
            while (position < childCount) {
                // A child gets a binding when isExcludedView returns true for it, with its index
                // in the group as its position.
                if (this.binder.isExcludedView(viewGroup.getChildAt(position)) || flag != 0) {
                    list.add(this.binder.getOrCreateBinding(viewGroup.getChildAt(position), this, Integer.valueOf(position)));
                }
                position++;
                if (flag != 0) {
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void updateChildren() {
        int flag = ViewBinder.flowFlag;
        // The old list is kept so nodes from before the rebuild can be checked against the new
        // tree.
        List<TrackedNode> previous = this.children;
        this.children = collectChildren();
        Set nodes = new HashSet();
        // nodes holds every current descendant; each previous node then reapplies its properties
        // only if it is not among them, i.e. it left this subtree.
        collectNodes(nodes);
        for (TrackedNode trackedNode : previous) {
            trackedNode.refreshIfNeeded(false, nodes);
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void collectNodes(Set<ViewConfig> set) {
        int flag = ViewBinder.flowFlag;
        for (TrackedNode trackedNode : this.children) {
            // Depth-first: each child is added before its own descendants.
            set.add(trackedNode);
            trackedNode.collectNodes(set);
            if (flag != 0) {
                break;
            }
        }
    }

    private JSONObject buildJson() throws JSONException {
        int flag = ViewBinder.flowFlag;
        // The state is prepared before the view is read.
        this.state.prepare();
        View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        JSONObject json = describeView(view);
        JSONArray properties = this.matcher.createPropertyArray(view);
        // Replaces values reported by the matcher with stored ones where this node holds them.
        applyPropertyValues(view, properties);
        if (properties.length() == 0) {
            Logger.warn(TAG, STRINGS[11] + view.getClass().getName());
        }
        JSONArray childArray = new JSONArray();
        for (TrackedNode child : this.children) {
            // Each child serializes its own subtree, so the output nests as deep as the tree.
            childArray.put(child.toJson());
            if (flag != 0) {
                break;
            }
        }
        json.put(STRINGS[10], childArray);
        json.put(STRINGS[12], properties);
        return json;
    }

    private void applyPropertyValues(View view, JSONArray properties) throws JSONException {
        int flag = ViewBinder.flowFlag;
        int position = 0;
        while (position < properties.length()) {
            JSONObject item = properties.getJSONObject(position);
            // The property is looked up by the name in the item; a stored value wins over the
            // item's own value, and the chosen value is put back under another key.
            ViewProperty property = this.matcher.findProperty(view, item.getString(STRINGS[4]));
            Object value;
            if (this.propertyValues.containsKey(property)) {
                value = this.propertyValues.get(property);
                if (flag != 0) {
                    value = item.get(STRINGS[6]);
                }
            } else {
                value = item.get(STRINGS[6]);
            }
            item.put(STRINGS[5], value);
            position++;
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public VariantSet getVariants() {
        return this.variants;
    }

    @Override
    public List<Condition2> getConditions() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList();
        }
        // Appends this view's condition to the list the parent returns, so the last entry belongs
        // to this node.
        List<Condition2> conditions = this.parent.getConditions();
        conditions.add(createCondition(view));
        return conditions;
    }

    protected Condition2 createCondition(View view) {
        return TagFactory.create(view.getClass(), STRINGS[2], this.index);
    }

    private JSONObject describeView(View view) throws JSONException {
        // Left and top are shifted by the offset from ViewGeometry; width and height are reported
        // as they are.
        Point offset = ViewGeometry.getOffset(view);
        JSONObject json = new JSONObject();
        json.put(STRINGS[17], view.getLeft() + offset.x);
        json.put(STRINGS[16], view.getClass().getName());
        json.put(STRINGS[21], Condition2.combine(getConditions()));
        json.put(STRINGS[20], getClickActions(view));
        json.put(STRINGS[22], createDescriptor(view));
        json.put(STRINGS[14], view.getWidth());
        json.put(STRINGS[13], view.getTop() + offset.y);
        json.put(STRINGS[15], view.getHeight());
        json.put(STRINGS[19], ViewGeometry.getInsets(view));
        if (view instanceof ViewGroup) {
            // Only ViewGroups get a child description.
            json.put(STRINGS[18], ViewChildren.describeChildren((ViewGroup) view));
        }
        return json;
    }

    private JSONObject createDescriptor(View view) throws JSONException {
        return new ScrollPositionJson(this, view);
    }

    protected JSONArray getClickActions(View view) {
        JSONArray actions = new JSONArray();
        if (view.isClickable()) {
            // A clickable view lists one action; any other view gets an empty array.
            actions.put(STRINGS[24]);
        }
        return actions;
    }

    @Override
    public void refreshIfNeeded(boolean force, Set<ViewConfig> set) {
        int flag = ViewBinder.flowFlag;
        // A forced call still passes force=false to the children, so locked descendants are
        // skipped.
        if (!this.locked || force) {
            // Properties are reapplied only when this node is absent from the set.
            if (!set.contains(this)) {
                reapplyAll();
            }
            for (TrackedNode child : this.children) {
                child.refreshIfNeeded(false, set);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    private void reapplyAll() {
        // An empty exclusion set means every stored property is checked.
        applyPropertiesExcept(Collections.emptySet());
    }

    // Writes the stored values back to the view for every property not in the given collection.
    private void applyPropertiesExcept(Collection<ViewProperty> collection) {
        int flag = ViewBinder.flowFlag;
        // beginUpdate runs before the null check, so it is called even when the view is gone.
        this.state.beginUpdate();
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // The previous flag is restored in finally, so nested calls leave it as they found it.
        boolean wasApplying = this.applyingProperties;
        this.applyingProperties = true;
        try {
            if (!this.propertyValues.isEmpty()) {
                for (Map.Entry entry : this.propertyValues.entrySet()) {
                    ViewProperty viewProperty = (ViewProperty) entry.getKey();
                    if (collection.contains(viewProperty) && flag == 0) {
                        continue;
                    }
                    boolean needsWrite = true;
                    try {
                        // Writes only when the current value differs from the stored one; a failed
                        // read or comparison is logged and still leads to a write.
                        if (JsonMapper.matches(viewProperty.read(view), entry.getValue())) {
                            needsWrite = false;
                        }
                    } catch (ConverterException e) {
                        Logger.error(TAG, STRINGS[1] + viewProperty.getName(), e);
                    } catch (JSONException e) {
                        Logger.error(TAG, STRINGS[0] + viewProperty.getName(), e);
                    }
                    if (needsWrite) {
                        viewProperty.write(view, entry.getValue());
                    }
                    if (flag != 0) {
                        return;
                    }
                }
            }
        } finally {
            this.applyingProperties = wasApplying;
        }
    }

    private void scheduleUpdate(ViewProperty viewProperty) {
        // Throws off the main thread even when no value is stored for the property.
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException(STRINGS[23]);
        } else if (this.propertyValues.containsKey(viewProperty)) {
            View view = this.viewRef.get();
            if (view != null) {
                this.state.schedule(new PropertyUpdater(this, viewProperty, view));
            }
        }
    }

    private void registerLayoutListener() {
        View view = this.viewRef.get();
        if (view != null) {
            // A listener is added each time variants are applied.
            this.state.addLayoutListener(view, new LayoutListener(this, view));
        }
    }

    @Override
    public void onPropertyChanged(ViewProperty viewProperty, Method method) {
        // Skips changes caused by this node's own writes, or a nested change to the property
        // already being handled.
        if (this.applyingProperties || this.propertiesInProgress.contains(viewProperty)) {
            return;
        }
        try {
            this.propertiesInProgress.add(viewProperty);
            if (DebugFlags.stackChecks) {
                StackTraceMethodChecker.checkCallerMethod(viewProperty, method);
            }
            // The update is scheduled before refresh reloads variants for the changed view.
            scheduleUpdate(viewProperty);
            refresh();
        } finally {
            // Removal runs even if scheduling throws, so the property is not blocked afterwards.
            this.propertiesInProgress.remove(viewProperty);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void fireStartTriggers() {
        int flag = ViewBinder.flowFlag;
        for (Trigger trigger : this.triggers) {
            // Records the ids of triggers whose type matches one key; fireStopTriggers does the
            // same for a different key.
            if (trigger.getType().equals(STRINGS[3])) {
                this.recorder.recordLong(trigger.getId());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    @Override
    public void fireStopTriggers() {
        int flag = ViewBinder.flowFlag;
        for (Trigger trigger : this.triggers) {
            if (trigger.getType().equals(STRINGS[25])) {
                this.recorder.recordLong(trigger.getId());
            }
            if (flag != 0) {
                break;
            }
        }
    }

    static {
        // Holds 26 entries, indexed directly by the STRINGS uses above, using the same five-step
        // cycle with this class's own key values.
        String[] strings = new String[26];
        // Encoded string table; every character is XOR-ed with a rotating five-value key.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        for (int entry = 0; entry < encoded.length; entry++) {
            char[] chars = encoded[entry].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 3;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            strings[entry] = new String(chars).intern();
        }
        STRINGS = strings;
        TAG = ViewNode.class.getSimpleName();
    }
}
