package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Gives each Drawable a lasting URI and keeps a cache from URI back to drawable. Both maps live in
 * the owning ImageLoader. Each access locks on that owner, so the id counter and both maps change
 * together. cacheDrawable gets its key from drawableUri, so a drawable's URI is created on its
 * first use by either method.
 */
class DrawableUriMapper implements Context2 {
    final ImageLoader owner;
    private static final String[] strings = {decode(""), decode("")};

    // Reverses the string obfuscation: each char is XORed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    DrawableUriMapper(ImageLoader owner) {
        this.owner = owner;
    }

    // Get the URI to use for a drawable
    @Override
    public URI drawableUri(Drawable drawable) throws URISyntaxException {
        synchronized (owner) {
            if (owner.uriByDrawable.containsKey(drawable)) {
                return owner.uriByDrawable.get(drawable);
            } else {
                // Ids come from the map size, so the first drawable gets 0 and the next gets 1.
                // Ids stay distinct only as long as entries are never removed from uriByDrawable.
                int nextId = owner.uriByDrawable.size();
                // The three-argument URI constructor takes a scheme, a scheme-specific part and a
                // fragment. With id 3 and a null fragment, the scheme-specific part is "3" and
                // there is no fragment.
                URI uri = new URI(strings[1], Integer.toString(nextId), null);
                owner.uriByDrawable.put(drawable, uri);
                return uri;
            }
        }
    }

    /**
     * Add the given drawable to the cache, so it will be returned by a later call to getDrawable.
     */
    @Override
    public void cacheDrawable(Drawable drawable) {
        synchronized (owner) {
            try {
                // drawableUri takes the same monitor again, which Java allows because intrinsic
                // locks are reentrant.
                owner.drawableCache.put(drawableUri(drawable), drawable);
            } catch (URISyntaxException e) {
                Logger.verbose(ImageLoader.logTag, strings[0]);
                // A URI failure is logged and rethrown unchecked, because this method does not
                // declare URISyntaxException.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Drawable getDrawable(URI uri) {
        synchronized (owner) {
            return owner.drawableCache.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return owner.getResources();
    }

}
