/*
 * Loads images by URL into ImageViews and keeps every decoded bitmap in a synchronized map keyed
 * by URL. A cached URL is shown at once. Otherwise a new thread downloads and decodes the image,
 * caches it and posts it to the main looper. There it is set only if the view still wants that
 * URL.
 */
package com.briletia.SniperAttack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from the network in ImageViews. Each image is fetched off the main thread once and
 * kept for later calls.
 */
public class MaImageLoader {
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler(Looper.getMainLooper());
	// The last URL asked for each view, so a reused row shows its own image, not a late one.
	private Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public MaImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check, so even a cache hit makes an older pending download for
		// this view skip it.
		wanted.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Each uncached call starts its own thread; two calls for the same URL both download, and
		// the later put replaces the earlier bitmap.
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap fetched = BitmapFactory.decodeStream(in);
					in.close();
					// Data that does not decode gives null: nothing is cached and the view keeps
					// what it shows.
					if (fetched == null)
						return;
					cache.put(url, fetched);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(wanted.get(imageView)))
								imageView.setImageBitmap(fetched);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
