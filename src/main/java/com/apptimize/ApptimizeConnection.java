package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeConnection {
    static final String i;

    final String j;
    final String f;
    final Transport d;
    final String g_2;

    private final ExperimentManager a;
    private final EventQueue c;
    Environment2 n;
    private final f<JSONObject> k;
    ImageListener h;

    private boolean e;
    private boolean o;
    private boolean b;
    private boolean m;

    public static int l;

    private static final String[] p;

    static {
        // String table, XOR-encoded with a repeating five-value key
        String[] table = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        for (int index = 0; index < table.length; index++) {
            char[] chars = table[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            table[index] = new String(chars).intern();
        }
        p = table;
        i = ApptimizeConnection.class.getSimpleName();
    }

    public ApptimizeConnection(
            String key, String sessionId, String environment,
            String url, Map<String, String> config, ExperimentManager settings, EventQueue userStore,
            Environment2 listener, boolean suspended) {
        k = new f<>(10);
        e = false;
        o = true;
        m = false;
        this.j = key;
        this.g_2 = sessionId;
        this.f = environment;
        d = new Transport(url, config, this, listener);
        this.a = settings;
        this.c = userStore;
        this.n = listener;
        this.b = suspended;

        settings.addEventListener(new ConnectionEventForwarder(this));
    }

    public synchronized void i() {
        if (m) return;
        if (b) return;
        if (o) return;
        d.g();
    }

    private synchronized void b(boolean ready) {
        this.e = ready;
    }

    private synchronized boolean h() {
        return e;
    }

    public void a(ActivityTracker3 hookSource) {
        hookSource.addListener(new fp(this));
    }

    public void a(ImageListener handler) {
        this.h = handler;
    }

    synchronized void a(boolean paused) {
        this.o = paused;
        if (paused) {
            f();
        } else {
            j();
        }
    }

    public synchronized void c(boolean suspended) {
        if (this.b == suspended) return;
        this.b = suspended;
        if (suspended) {
            f();
        } else {
            j();
        }
    }

    public synchronized void c() {
        m = true;
        f();
    }

    private void f() {
        d.d();
    }

    private synchronized void j() {
        if (m) return;
        if (b) return;
        if (o) return;
        d.g();
    }

    public void a(JSONObject message, Environment2 listener) {
        String type = message.optString(p[32]);

        if (type == null) {
            mf.h(i, p[23]);
            d.b();
            return;
        }

        if (type.equals(p[4])) {
            a.flushEvents();
            if (h != null) {
                h.a();
            }
        } else if (type.equals(p[17])) {
            a(message);
        } else if (type.equals(p[7])) {
            c(message);
        } else if (type.equals(p[11])) {
            e();
        } else if (type.equals(p[25])) {
            return;
        } else if (type.equals(p[8])) {
            c.flush();
        } else if (type.equals(p[18])) {
            if (h == null) {
                mf.d(i, p[16]);
            } else {
                h.c(message);
            }
        } else if (type.equals(p[29])) {
            if (h == null) {
                mf.d(i, p[10]);
            } else {
                h.f(message);
            }
        } else if (type.equals(p[14])) {
            if (h == null) {
                mf.d(i, p[31]);
            } else {
                h.e(message);
            }
        } else if (type.equals(p[26])) {
            if (h == null) {
                mf.d(i, p[15]);
            } else {
                h.d(message);
            }
        } else if (type.equals(p[22])) {
            if (h == null) {
                mf.d(i, p[19]);
            } else {
                h.a(message);
                h.a();
            }
        } else if (type.equals(p[30])) {
            b(true);
            b();
        } else if (type.equals(p[12])) {
            if (h == null) {
                mf.d(i, p[24]);
            } else {
                h.b(message);
            }
        } else if (type.equals(p[33])) {
            try {
                Condition event = Condition.fromJson(message.getJSONObject(p[9]), listener);
                a.submitEvent(event);

                a(event.getAllTests(), new ExperimentSnapshotBuilder(a.getConfig(),
                    a.getAttributes(),
                    a.getOverrides(),
                    a.getFeatureFlags(),
                    a.getUserAttributes(),
                    a.getGroupMembers(),
                    ConfigBuilder.defaults().build(),
                    -1));
            } catch (RuntimeException e) {
                mf.l(i, p[28], e);
            } catch (JSONException e) {
                mf.l(i, p[21], e);
            }

        } else if (type.equals(p[27])) {
            drain();
        } else if (type.equals(p[6])) {
            if (message.optInt(p[37]) == 8) {
                c();
                String importantMessage = "";
                if (!p[36].equals(d.h())) {
                    importantMessage = p[34] + d.h();
                }
                mf.p(i, p[5] + importantMessage + p[35]);
            } else {
                mf.j(i, p[13] + message);
                d.b();
            }
        } else {
            mf.j(i, p[20] + message);
            d.b();
        }
    }

    public boolean d() {
        return d.c();
    }

    public void b(JSONObject message) {
        JSONObject mess = new JSONObject();
        try {
            mess.put(p[58], p[56]);
            mess.put(p[57], message);
            d.a(mess);
        } catch (JSONException e) {
            mf.i(i, p[55], e);
        }
    }

    public synchronized void d(JSONObject message) {
        if (h()) {
            b(message);
        } else {
            k.a(message);
        }
    }

    private void b() {
        for (JSONObject queued : k.b()) {
            b(queued);
        }
    }

    /* Message handlers */
    public void a(JSONObject message) {
        try {
            String log = message.getString(p[43]);
            mf.l(i, p[44] + log);
        } catch (JSONException e) {
            mf.i(i, p[45], e);
        }
    }

    private void c(JSONObject message) {
        throw new UnsupportedOperationException(p[42]);
    }

    private void e() {
        a.flushEvents();
    }

    /* Connection requests */
    public void sendEvent(String name, EventType eventType, Map<String, Object> attributes) {
        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put(p[64], p[66]);
            messageObj.put(p[65], name);

            messageObj.put(p[63], eventType.getKey());

            messageObj.put(p[67], new JSONObject(attributes));
            b(messageObj);
        } catch (JSONException e) {
            mf.h(i, p[68]);
        }
    }

    public void a(String userId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(p[53], p[52]);
            obj.put(p[51], userId);
            d(obj);
        } catch (JSONException e) {
            mf.h(i, p[54]);
        }
    }

    public void sendSessionTime(long millis) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(p[50], p[47]);
            obj.put(p[46], millis);
            d(obj);
            Breadcrumbs.add(p[48]);
        } catch (JSONException e) {
            mf.h(i, p[49]);
        }
    }

    public void a(List<ExperimentRecord> experiments, ExperimentSnapshotBuilder snapshot) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(p[39], p[41]);

            JSONArray exps = new JSONArray();
            for (ExperimentRecord cond : experiments) {
                Long id = cond.getTestId();
                if (id != null) exps.put(new l0(this, id, cond, snapshot));
            }
            obj.put(p[38], exps);

            b(obj);

        } catch (JSONException e) {
            mf.h(i, p[40]);
        }
    }

    public void drain() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(p[62], p[60]);

            JSONArray keys = new JSONArray();

            for (String key : a.getSettingsMap(Scope.ATTRIBUTES).keySet()) {
                keys.put(key);
            }
            obj.put(p[61], keys);

            d.a(obj);
        } catch (JSONException e) {
            mf.h(i, p[59]);
        }
    }

    public void a() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(p[2], p[0]);
            JSONArray variables = new JSONArray();

            for (Object vars : Apptimize.variables.values()) {
                for (ApptimizeVar variable : (List<ApptimizeVar>) vars) {
                    String currentType = VariableUtils.getType(variable);
                    Object currentDefaultValue = VariableUtils.getDefaultValue(variable);

                    variables.put(new ut(this, variable, currentType, currentDefaultValue));
                }
            }

            obj.put(p[1], variables);
            d.a(obj);
        } catch (JSONException e) {
            mf.h(i, p[3]);
        }
    }
}
