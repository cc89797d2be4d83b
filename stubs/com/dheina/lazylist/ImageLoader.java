/*
 * Stand-in for the LazyList image loader (com.dheina.lazylist.ImageLoader): loads an image URL into an
 * ImageView on a small thread pool, keeps the bitmaps in a memory cache shared by all loaders, and
 * shows on each view only the image last asked for it.
 */
package com.dheina.lazylist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

public class ImageLoader {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** Needs nothing from the context: callers create loaders before their activity has one. */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0, 0);
	}

	/** A width and height above 0 decode the image down to about that size. */
	public void DisplayImage(final String url, final ImageView imageView, final int width, final int height) {
		if (url == null || url.equals("")) {
			views.remove(imageView);
			return;
		}
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(views.get(imageView))) {
					return;
				}
				final Bitmap loaded;
				try {
					loaded = load(url, width, height);
				} catch (IOException e) {
					Log.w("ImageLoader", "Failed to load " + url + ": " + e);
					return;
				}
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				imageView.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public Bitmap getBitmapCache(String url) {
		return url == null ? null : cache.get(url);
	}

	public void clearMemoryCache() {
		cache.evictAll();
	}

	private static Bitmap load(String url, int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new URL(url).openStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
