/*
 * Converts drawables to and from JSON objects, choosing a converter by the "type" field.
 * deserialize looks up that key and builds an element, and toTarget resolves the element to a
 * drawable; toSource goes the other way, turning a drawable into an element that serializes itself
 * through accept. The three tile kinds share one TileConverter class, while the state-list kind
 * gets a fresh converter on every lookup. With a null context the registry reads Context2.CURRENT
 * at each use, as DEFAULT does.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns drawables to and from JSON, with one converter for each kind of drawable. */
class ConverterRegistry implements Converter<JSONObject, Drawable> {
    static final String TYPE = "type";
    /**
     * Built with no context, so the bitmap tiles it reads take whatever Context2.CURRENT holds at
     * the moment they are read.
     */
    static final ConverterRegistry DEFAULT = new ConverterRegistry(null);
    private final Context2 context;
    private final Map<String, Converter<JSONObject, ? extends DrawableElement>> converters = new HashMap<>();

    private ConverterRegistry(Context2 context) {
        this.context = context;
        converters.put(EmptyTile.KEY, new TileConverter());
        converters.put(BitmapTile.KEY, new TileConverter());
        converters.put(ColorTile.KEY, new TileConverter());
    }

    static ConverterRegistry from(Context2 context) {
        return new ConverterRegistry(context);
    }

    static ConverterRegistry create(Context2 context) {
        return from(context);
    }

    private Context2 context() {
        return context != null ? context : Context2.CURRENT.get();
    }

    /** The state-list converter is made on demand, as it holds a registry of its own. */
    Converter<JSONObject, ? extends DrawableElement> find(String key) {
        // The state-list converter gets the stored context as is, null included, not the CURRENT
        // fallback that context() applies.
        return DrawableStateSet.KEY.equals(key) ? new DrawableStateConverter(context) : converters.get(key);
    }

    Object serialize(DrawableElement element) throws JSONException {
        return element.accept(this);
    }

    DrawableElement deserialize(JSONObject json) throws JSONException {
        // A missing or unknown type finds no converter and raises ConverterException carrying the
        // whole JSON text.
        Converter<JSONObject, ? extends DrawableElement> converter = find(json.optString(TYPE));
        if (converter == null) {
            throw new ConverterException(json.toString());
        }
        return converter.toTarget(json);
    }

    @Override
    public Class<JSONObject> getSourceClass() {
        return JSONObject.class;
    }

    @Override
    public Class<Drawable> getTargetClass() {
        return Drawable.class;
    }

    @Override
    public Drawable toTarget(JSONObject json) throws JSONException {
        // The element is resolved with a null parent element.
        return deserialize(json).resolveDrawable(null);
    }

    @Override
    public JSONObject toSource(Drawable drawable) throws JSONException {
        return (JSONObject) serialize(DrawableConverter.convert(drawable));
    }

    /** Reads and writes the empty, bitmap and colour drawables. */
    private final class TileConverter implements Converter<JSONObject, DrawableElement> {
        @Override
        public Class<JSONObject> getSourceClass() {
            return JSONObject.class;
        }

        @Override
        public Class<DrawableElement> getTargetClass() {
            return DrawableElement.class;
        }

        @Override
        public DrawableElement toTarget(JSONObject json) throws JSONException {
            DrawableConfig config = DrawableConfig.fromJson(json);
            // The switch on type is repeated here because one converter class serves three keys;
            // any key other than bitmap and colour yields an EmptyTile, and the config read above
            // is then unused.
            switch (json.getString(TYPE)) {
                case BitmapTile.KEY:
                    try {
                        // A malformed URI string is reported as a JSONException, like other bad
                        // input.
                        return new BitmapTile(context(), new URI(json.getString(BitmapTile.URI_KEY)), config);
                    } catch (URISyntaxException e) {
                        throw new JSONException(e.getMessage());
                    }
                case ColorTile.KEY:
                    // The colour integer is stored under ColorTile.KEY itself, the same string
                    // that serves as its type value.
                    return new ColorTile(json.getInt(ColorTile.KEY), config);
                default:
                    return new EmptyTile();
            }
        }

        @Override
        public JSONObject toSource(DrawableElement element) throws JSONException {
            // The type goes in first and the element then adds its own fields, so getKey decides
            // which converter reads this JSON back.
            JSONObject json = new JSONObject().put(TYPE, element.getKey());
            element.writeJson(json);
            return json;
        }
    }
}
