/*
 * Loads drawables from URLs, keeping them in a map of soft references. On a live cache hit the
 * drawable is returned at once. Otherwise it returns null and a new thread downloads the image,
 * caches it and posts it through a Handler to ImageCallback, so callers must handle both paths.
 */
package com.drataza.smslibrary;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	// Download threads write the cache while the calling thread reads it.
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {

		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A soft reference may have been cleared under memory pressure; then the image is
			// downloaded again.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}

		// The Handler binds to the calling thread's Looper, so imageLoaded runs on that thread,
		// and the caller must have a Looper.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}

		};

		new Thread() {

			@Override
			public void run() {
				try {
					Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				} catch (Exception e) {
					Logs.log(e.toString()+" - ImageLoader.loadDrawable");
					// On failure the callback still runs, with a null drawable, so a waiting
					// caller is always answered.
					handler.sendMessage(handler.obtainMessage(0, null));
				}
			}

		}.start();

		return null;
	}

	protected Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				// The stream is closed in finally even if decoding fails, and any error is
				// rethrown as a RuntimeException that the loading thread catches.
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Logs.log(e.toString()+" - ImageLoader.loadImageFromUrl");
			throw new RuntimeException(e);
		}
	}
}
