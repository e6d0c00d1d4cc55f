/*
 * Base for readers that turn an InputStream into a value of type T. The public localPath, etag,
 * remoteUrl and cacheKey fields start as null for subclasses to fill in, and subclasses implement
 * read.
 */
package com.apptimize;

import java.io.InputStream;

abstract class ResourceReader<T> {
	public String localPath;
	public String etag;
	public String remoteUrl;
	public String cacheKey;
	
	final ResourceCache outer;

	ResourceReader(ResourceCache resourceCache) {
		this.outer = resourceCache;
		this.localPath = null;
		this.etag = null;
		this.remoteUrl = null;
		this.cacheKey = null;
	}

	public abstract T read(InputStream inputStream);
}
