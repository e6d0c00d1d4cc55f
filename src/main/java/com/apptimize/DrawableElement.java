/*
 * Base type for elements that build a Drawable and convert themselves through a converter
 * registry. resolveDrawable asks the subclass for a drawable and then passes it through the shared
 * DrawableConfig for decoration. accept looks up a converter by getKey and, when that converter's
 * target class accepts this object, has it turn the element back into its source form. The config
 * is set at construction and can be replaced through setConfig, and both writeJson and decorate
 * read it.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DrawableElement {
    private static final String[] strings;
    /**
     * Static counter shared by every instance, raised after each successful accept, but only while
     * Task.enabled is set.
     */
    public static int callCount = 0;

    private DrawableConfig config;

    public DrawableElement(DrawableConfig drawableConfig)
    {
        config = drawableConfig;
    }

    protected void setConfig(DrawableConfig drawableConfig)
    {
        config = drawableConfig;
    }

    public abstract String getKey();

    public abstract void apply(com.apptimize.Context2 context);

    public final Drawable resolveDrawable(DrawableElement parent)
    {
        Drawable drawable = createDrawable(parent);
        // A null from createDrawable is returned straight away, so the config's decorate never
        // receives null.
        return drawable == null ? null : decorate(drawable);
    }

    public abstract Drawable createDrawable(DrawableElement parent);

    public final Object accept(ConverterRegistry visitor) throws JSONException
    {
        // An unknown key throws ConverterException, and so does a converter whose target class
        // rejects this instance, so dispatch only ever sees a matching converter.
        Converter<?, ? extends DrawableElement> conv = visitor.find(getKey());
        if(conv == null)
        {
            throw new ConverterException(strings[0] + getKey());
        }
        if(conv.getTargetClass().isInstance(this))
        {
            Object result = dispatch(conv);
            if(Task.enabled) callCount++;
            return result;
        }
        else
            throw new ConverterException(String.format(strings[1], this, conv, getKey()));
    }

    private <E extends DrawableElement> Object dispatch(Converter<?, E> converter) throws JSONException
    {
        // The generic helper captures E so that casting through getTargetClass gives toSource its
        // own element type, and the isInstance check in accept ensures the cast succeeds.
        return converter.toSource(converter.getTargetClass().cast(this));
    }

    protected void writeJson(JSONObject json)
    {
        this.config.writeTo(json);
    }

    private Drawable decorate(Drawable drawable)
    {
        return this.config.decorate(drawable);
    }

    // strings are stored XOR-masked and unmasked at class load
    static {
        // The XOR key repeats every five characters by index, and each unmasked entry is interned.
        String[] decoded = { "", "" };
        for (int n = 0; n < decoded.length; n++) {
            char[] chars = decoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
