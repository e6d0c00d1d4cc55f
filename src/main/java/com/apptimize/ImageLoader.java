/*
 * Gathers image URIs from experiment values, fetches the ones not yet held, and keeps them as
 * Drawables keyed by URI. load and fetchRequest call resolveUris, which clears the shared
 * UriRecorder and runs the matching converter on each StepAction value so it records URIs.
 * requestUris then starts a numbered request: cached URIs are skipped, and the rest go to the
 * listener or the imageFetcher depending on scheme, or are dropped. Results return through
 * handleResponse or deliverBitmap, which cache the image, remove it from pendingUris and call
 * completeRequest. When pendingUris empties for the current id, a CompleteTask is posted; a newer
 * request clears pending state, so completions carrying an older id do nothing.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements ComponentLifecycle, Tracker {
    /**
     * Built once when the class loads and looked up by index throughout the class for log
     * messages, scheme names, response field names and method names.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };
    static final String logTag = ImageLoader.class.getSimpleName();
    private final Context appContext;
    private final TaskRunner taskRunner;
    public static int counter;

    /**
     * Strong map from URI to Drawable; this class only ever adds to it, so an image stays cached
     * once it has been delivered.
     */
    Map<URI, Drawable> drawableCache;
    /**
     * Reverse lookup with weak keys, so this map by itself does not keep a Drawable reachable.
     */
    Map<Drawable, URI> uriByDrawable;

    private Map<String, Converter<?, ?>> converters;

    final ImageFetcher imageFetcher;
    final DownloadTracker diskCache;

    // Download request tracking
    private Map<URI, Integer> requestIds;
    ImageListener listener;
    private UriRecorder requestTracker;
    /**
     * URIs of the current request that are still outstanding; completion is signalled only once
     * this set is empty.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Cleared at the start of each request, so it only ever holds callbacks registered under the
     * latest request id.
     */
    Map<Integer, List<Task>> callbacksByRequest;
    /**
     * Incremented by every requestUris call; fetches and listener requests are tagged with it, and
     * completeRequest compares against it to ignore stale results.
     */
    private int requestCounter = 0;

    EventDispatcher sender;
    AnalyticsHook fallbackSender;
    /**
     * The constructor creates one converter per entry, and resolveUris looks converters up by a
     * StepAction's key, so these strings also serve as experiment keys.
     */
    private final static Set<String> supportedSchemes = Collections.unmodifiableSet(new SchemeSet());
    final Environment2 settings;

    // Restores a string that is stored in scrambled form.
    private static String decode(String text) {
        // Each char is XORed with a mask chosen by its position modulo 5; for example index 7
        // gives 7 % 5 = 2 and mask 52. XOR undoes itself, and intern makes equal results share one
        // instance.
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public static boolean isSupportedScheme(String scheme) {
        return supportedSchemes.contains(scheme);
    }

    /**
     * A malformed URI string is logged and ignored; otherwise the URI is marked done in the
     * download tracker.
     */
    private void markDownloaded(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.logException(logTag, strings[10], e);
        }
        if (uri != null) {
            diskCache.markDone(uri);
        }
    }

    /**
     * The bridge is reset before the request. Because requestUris clears pending URIs and
     * callbacks, a preload supersedes any request still in flight.
     */
    private void preload(String uriString) {
        settings.getBridge().reset();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.logException(logTag, strings[8], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            requestUris(uris, new PreloadCompleteTask(this));
        }
    }

    /**
     * diskCache is created before imageFetcher because the fetcher is given it. If either
     * reflective method lookup fails, the error is logged and the remaining hook fields stay null.
     * All converters share requestTracker, so URIs found by any of them accumulate in one
     * recorder.
     */
    public ImageLoader(final Context context, TaskRunner taskRunner, ExecutorService executor, ResponseParser parser, Environment2 environment) {
        callbacksByRequest = new ConcurrentHashMap<Integer, List<Task>>();
        diskCache = new DownloadTracker(this);
        drawableCache = new HashMap<URI, Drawable>();
        uriByDrawable = new WeakHashMap<Drawable, URI>();
        this.appContext = context.getApplicationContext();
        this.taskRunner = taskRunner;
        settings = environment;
        try {
            sender = new LoaderFactory(this).withMethod(strings[17], MethodLookup.byTypes(ImageLoader.class, String.class)).build(environment.getBridge());
            fallbackSender = new ProxyBuilder(this).addMethod(strings[18], MethodLookup.byTypes(ImageLoader.class, String.class)).buildProxy(environment.getBridge());
        } catch (NoSuchMethodException e) {
            Logger.logError(logTag, strings[16], e);
        }
        imageFetcher = new ImageFetcher(new FetcherCallback(this), context, executor, parser, diskCache);
        requestIds = new HashMap<URI, Integer>();
        requestTracker = new UriRecorder(this);
        converters = new HashMap<String, Converter<?, ?>>();

        for (final String scheme : supportedSchemes) {
            //noinspection unchecked
            converters.put(scheme, ConverterRegistry.create(requestTracker));
        }
    }

    /**
     * Returns the id of the latest request, which is 0 before any request has been made.
     */
    int currentSession() {
        return requestCounter;
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    /**
     * The converted value is thrown away; the call is made only for what the converter does while
     * converting. A value of the wrong type becomes a JSONException whose message ends with the
     * value.
     */
    private static <S,T> void applyConverter(final Converter<S,T> converter, Object value) throws JSONException, ConverterException {
        if (converter.getSourceClass().isInstance(value)) {
            converter.toTarget(converter.getSourceClass().cast(value));
        } else {
            throw new JSONException(strings[15] + value);
        }
    }

    /**
     * The recorder is cleared first, so only URIs found during this call are returned. If a
     * conversion throws, the loop stops at that experiment, but URIs recorded before the failure
     * are still returned.
     */
    private synchronized List<URI> resolveUris(List<ExperimentInfo> list) {
        final List<Experiment> experiments = ExperimentInfo.toExperiments(list);
        requestTracker.clearUris();
        try {
            for (final Experiment experiment : experiments) {
                if (experiment instanceof StepAction) {
                    final StepAction action = (StepAction) experiment;

                    // The converters record the URIs they find in requestTracker
                    if (converters.containsKey(action.getKey())) {
                        applyConverter(converters.get(action.getKey()), action.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logException(logTag, strings[6], e);
        } catch (ConverterException exception) {
            Logger.logException(logTag, strings[7], exception);
        }
        return requestTracker.getUris();
    }

    /**
     * With no URIs, the callback runs at once on the caller's thread, and no request id is used.
     */
    public void load(List<ExperimentInfo> experiments, final Task callback) {
        List<URI> uris = resolveUris(experiments);
        if (uris.isEmpty()) {
            callback.run();
            return;
        }
        requestUris(uris, callback);
    }

    /**
     * Example: with A already cached and B on a fetch scheme, A is skipped, pendingUris becomes
     * {B} and the completion check does nothing. A later deliverBitmap for B with this id empties
     * the set and completes the request. If every URI is cached or dropped, the request completes
     * inside this call.
     */
    private synchronized void requestUris(final List<URI> uris, final Task callback) {
        requestCounter++;
        pendingUris.clear();
        callbacksByRequest.clear();
        for (URI uri : uris) {
            if (drawableCache.containsKey(uri)) {
                continue;
            }
            Logger.logVerbose(logTag, strings[23] + uri);
            pendingUris.add(uri);
            final String scheme = uri.getScheme();
            if (scheme.equals(strings[21])) {
                // Without a listener there is nobody to supply this scheme, so the URI is dropped
                // rather than left pending forever.
                if (listener == null) {
                    pendingUris.remove(uri);
                    continue;
                }
                // The id is stored so that handleResponse can pass it on when the image for this
                // URI arrives.
                requestIds.put(uri, requestCounter);
                listener.requestImage(uri);
            } else if (scheme.equals(strings[19])|| scheme.equals(strings[24])) {
                imageFetcher.fetch(uri, requestCounter);
            } else if (scheme.equals(strings[22])) {
                pendingUris.remove(uri);
            } else {
                Logger.logWarning(logTag, strings[20] + uri);
                pendingUris.remove(uri);
            }
        }
        // The callback is registered under the new id before completion is checked, so an
        // immediately complete request already has its callback stored.
        callbacksByRequest.put(requestCounter, new ArrayList<Task>());
        callbacksByRequest.get(requestCounter).add(callback);

        completeRequest(requestCounter);
    }

    /**
     * Results tagged with an older id return here without effect. Completion is posted through
     * taskRunner rather than run on the current thread, and the tracker is finished afterwards.
     */
    private synchronized void completeRequest(int id) {
        if (id != requestCounter) {
            return;
        }
        if (pendingUris.isEmpty()) {
            taskRunner.post(new CompleteTask(this, id));
            diskCache.finish();
        }
    }

    /**
     * Wraps the bitmap with the application's resources, records it in both maps and removes the
     * URI from pendingUris. It does not itself trigger completion.
     */
    private synchronized void cacheBitmap(URI sourceURI, Bitmap image) {
        Drawable drawable = new BitmapDrawable(appContext.getResources(), image);
        diskCache.markDone(sourceURI);
        drawableCache.put(sourceURI, drawable);
        uriByDrawable.put(drawable, sourceURI);
        pendingUris.remove(sourceURI);
    }

    final synchronized void deliverBitmap(URI sourceURI, Bitmap image, int requestId) {
        Logger.logInfo(logTag, strings[9] + sourceURI);
        cacheBitmap(sourceURI, image);
        completeRequest(requestId);
    }

    /**
     * Input without the expected prefix fails with an IOException that names the URI; otherwise
     * the part after the prefix is Base64-decoded.
     */
    private byte[] decodeDataUri(String uri) throws IOException {
        if (!uri.startsWith(strings[13])) {
            throw new IOException(strings[14] + uri);
        }

        return Base64Encoder.decode(uri.substring(strings[12].length()));
    }

    /**
     * The decoded bytes are stored in diskCache before requestIds is checked, so an image nobody
     * requested is still stored, though it is not made a Drawable. requestIds entries are not
     * removed here, so a repeated response is delivered again under the same id. Each failure kind
     * is logged and nothing is rethrown.
     */
    public void handleResponse(JSONObject response) {
        try {
            String encodedData = response.getString(strings[4]);
            byte[] decodedData = decodeDataUri(encodedData);
            Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);

            URI sourceURI = new URI(response.getString(strings[3]));
            diskCache.store(sourceURI, decodedData);

            if (requestIds.containsKey(sourceURI)) {
                deliverBitmap(sourceURI, decodedImage, requestIds.get(sourceURI));
            } else {
                Logger.logInfo(logTag, strings[5] + sourceURI);
            }
        } catch (JSONException e) {
            Logger.logFailure(logTag, strings[1], e);
        } catch (IOException e) {
            Logger.logFailure(logTag, strings[2], e);
        } catch (URISyntaxException u) {
            Logger.logFailure(logTag, strings[0], u);
        }
    }

    // Various callback stubs
    @Override public void load() {

    }

    @Override public void resume() {

    }

    @Override public void flush() {

    }

    @Override public long getDataSize() {
        return 0;
    }

    /**
     * Same path as load: resolve URIs, then request them or run the callback at once.
     */
    @Override public void fetchRequest(ExperimentPayload payload, Task callback) {
        load(payload.getExperiments(), callback);
    }

    /**
     * Fetches synchronously with imageFetcher.getBitmap. The first URI that returns null stops the
     * loop, leaving later URIs uncached, and updateListener runs in either case.
     */
    @Override public void fetchAll(ExperimentPayload payload, Task updateListener) {
        for(URI uri : resolveUris(payload.getExperiments())){
            Bitmap result = imageFetcher.getBitmap(uri);
            if (result == null){
                Logger.logWarning(logTag, String.format(strings[11], uri));
                break;
            }
            cacheBitmap(uri, result);
        }
        updateListener.run();
    }

    /**
     * Creates a new mapper on every call.
     */
    public Context2 newRequestHandler(){
        return new DrawableUriMapper(this);
    }

    /**
     * Returns true when no URIs resolve. Because resolveUris is called, the shared recorder is
     * cleared and refilled as a side effect.
     */
    public synchronized boolean isCached(List<ExperimentInfo> experiments){
        for(URI uri : resolveUris(experiments)){
            if(! drawableCache.containsKey(uri)){
                return false;
            }
        }
        return true;
    }

}
