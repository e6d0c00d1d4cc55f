/*
 * Coordinates image downloads between threads through ImageLoader. awaitDownload blocks a caller
 * on a per-URI latch until markDone releases it, and markDone also records the URI as completed.
 * finish later asks the image fetcher to retain only the completed URIs. The latch map and
 * completed set are shared state, and they are guarded by this object's monitor.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class DownloadTracker
{
	final ImageLoader imageLoader;

	DownloadTracker(ImageLoader imageLoader)
	{
		this.imageLoader = imageLoader;
		this.latches = new HashMap<>();
		this.completed = new HashSet<>();
	}

	/* package */ synchronized void touch(final URI uri)
	{
		completed.add(uri);
	}

	/**
	 * The result depends only on the persist-all cache option, not on the URI: persisting
	 * everything means no fetch is needed.
	 */
	public boolean needsFetch(final URI uri)
	{
		return !imageLoader.settings.getCacheOptions().isPersistAll();
	}

	public void awaitDownload(final URI uri)
	{
		// use a latch to block
		CountDownLatch latch;
		// The latch is looked up or created under the lock, so concurrent waiters for one URI
		// share a single latch.
		synchronized (this) {
			latch = latches.get(uri);
			if (latch == null) {
				latch = new CountDownLatch(1);
				latches.put(uri, latch);
			}
		}

		imageLoader.fallbackSender.call(keys[1], uri.toString());

		// An interrupt is logged and the wait resumes, so this returns only after markDone counts
		// the latch down.
		while (latch.getCount() != 0L) {
			try {
				latch.await();
			} catch (InterruptedException ex) {
				Logger.debug(ImageLoader.logTag, keys[2], ex);
			}
		}
	}

	public void markDone(final URI uri)
	{
		CountDownLatch latch;

		synchronized (this) {

			completed.add(uri);

			latch = latches.get(uri);
			latches.remove(uri);

		}

		// Counted down outside the lock so that woken waiters do not contend for the monitor.
		if (latch != null) {
			latch.countDown();
		}

		imageLoader.sender.send(keys[0], imageLoader.getDataSize(), imageLoader.currentSession(), uri.toString());
	}

	/* package */ void store(final URI uri, byte[] rawData)
	{
		// Data is written when the URI is already cached or the disk cache is enabled, and the
		// disk cache entry is touched as well.
		if (imageLoader.imageFetcher.isCached(uri) || imageLoader.settings.getCacheOptions().isDiskCacheEnabled()) {
			imageLoader.imageFetcher.put(uri, rawData);
			imageLoader.diskCache.touch(uri);
		}
	}

	/* package */ synchronized void finish()
	{
		// Retention happens when everything is persisted or an active listener is attached.
		if (imageLoader.settings.getCacheOptions().isPersistAll() || (imageLoader.listener != null && imageLoader.listener.isActive())) {
			imageLoader.imageFetcher.retain(completed);
		}
	}

	private final Map<URI, CountDownLatch> latches;
	private final Set<URI> completed;
	private static final String[] keys = new String[] { "", "", "" };
}
