/*
 * Keeps an insertion-ordered, duplicate-free set of string-keyed event maps, persisted through a
 * ListenerRegistry and announced through an EventDispatcher. The constructor wires up the
 * registry, registers an EntriesListener for stored data, builds a dispatcher bound to a method
 * taking (EventQueue2, Map), and then loads stored entries. New events arrive through addJson and
 * are converted to Map<String, Object>, and an event that is actually new is sent together with an
 * Adler-32 checksum of the whole set. resume syncs that checksum and flush saves the set, and the
 * methods that touch entries lock on the instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueue2 implements Tracker {

    private ListenerRegistry store;
    /**
     * LinkedHashSet keeps arrival order and drops any map equal to one already held; loadEntries
     * replaces it wholesale.
     */
    private LinkedHashSet<Map<String, Object>> entries = new LinkedHashSet<>();
    private EventDispatcher sender;
    private Environment2 owner;

    private static final String tag = com.apptimize.EventQueue2.class.getSimpleName();
    private static final String[] strings;

    // strings are stored XOR-masked and unmasked at class load
    static {
        String[] decoded = { "", "", "", "" };
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public EventQueue2(final ApiConfig config, Environment2 env)
    {
        store = new ListenerRegistry(this, config, env);
        owner = env;

        store.register(ListenerRegistry.STORED_DATA, new EntriesListener(this));

        try {
            // A failed method lookup is logged and construction continues to load.
            sender = new LoaderFactory(this).withMethod(strings[1], MethodLookup.byTypes(com.apptimize.EventQueue2.class, Map.class)).build(env.getCore());
        } catch (NoSuchMethodException e) {
            Logger.error(tag, strings[2], e);
        }
        // Loading comes last so that the registry and its listener exist before stored data is
        // read.
        load();
    }

    synchronized void loadEntries(final JSONArray mobileEvents) throws JSONException
    {
        // Builds into a fresh set and swaps it in at the end, so a JSONException part way through
        // leaves the previous entries in place.
        final LinkedHashSet<Map<String, Object>> result = new LinkedHashSet<>();
        for(int i = 0;i < mobileEvents.length();i++)
        {
            Map<Object, Object> json = JsonMapper.toMap(mobileEvents.getJSONObject(i));
            result.add(Utils.filterByType(json, String.class));
        }
        entries = result;
    }

    @Override
    public synchronized long getDataSize()
    {
        // Folds each event's map checksum in iteration order, so the result depends on order as
        // well as content; an empty set yields Adler32's initial value, 1.
        final Adler32 result = new Adler32();
        for(final Map<String, Object> event : entries) {
            CryptoUtil.updateChecksum(result, CryptoUtil.mapChecksum(event));
        }

        return result.getValue();
    }

    @Override
    public void flush() {
        // The core must be ready before saving; resume does the same before syncing.
        owner.getCore().ensureReady();
        store.save();
    }

    @Override
    public void resume() {
        owner.getCore().ensureReady();
        sender.sync(getDataSize());
    }

    @Override
    public synchronized void load() {
        store.load();
    }

    final synchronized JSONArray toJsonArray()
    {
        final JSONArray result = new JSONArray();
        for(Map<String, Object> entry : entries) {
            result.put(new JSONObject(entry));
        }
        return result;
    }

    public synchronized void addJson(final JSONObject jsonify)
    {
        try {
            addEntry(JsonMapper.toMap(jsonify));
        } catch(JSONException exception) {
            // Malformed JSON is logged and reported as JSON_ERROR instead of being thrown to the
            // caller.
            Logger.info(tag, strings[0]);
            owner.getReporter().report(EventType2.JSON_ERROR);
        }
    }

    private synchronized void addEntry(Map<Object, Object> format)
    {
        // add returns false for a duplicate, so nothing is sent; when it is new, the checksum
        // already includes the event, and the unconverted map is what gets sent.
        if(entries.add(Utils.filterByType(format, String.class)))
        {
            sender.send(strings[3], getDataSize(), new Object[]{format});
        }
    }

    public synchronized List<Map<String, Object>> getEntries()
    {
        // Returns a copy so callers can iterate without holding the lock.
        return new ArrayList<>(entries);
    }
}
