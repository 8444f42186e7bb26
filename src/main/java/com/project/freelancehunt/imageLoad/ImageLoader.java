/*
 * Shows a placeholder in an image view at once, then downloads and decodes the url's picture on a
 * shared pool of three threads and sets it from the main thread. Pictures are kept in a
 * process-wide map by url. Each view remembers the last url asked for it, so a late picture for a
 * reused view is dropped, both before the download and again on the main thread.
 */
package com.project.freelancehunt.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.project.freelancehunt.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures by url: a placeholder at once, then the picture, downloaded and decoded off the
 * UI thread and kept in memory. A row that was reused for another url meanwhile keeps its own.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Weak keys, so a view that nothing else holds drops out of this map without being removed.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(String url, ImageView imageView) {
		// A null url is stored as the text "null", which no pending load matches, so any load
		// still waiting for this view gives up.
		imageViews.put(imageView, String.valueOf(url));
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.no_avatar);
		if (url != null)
			executor.submit(new PhotoLoader(url, imageView));
	}

	class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (!url.equals(imageViews.get(imageView)))
				return;
			final Bitmap bitmap;
			try {
				InputStream is = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A stream that does not decode gives null; the placeholder stays and nothing is
			// cached.
			if (bitmap == null)
				return;
			cache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (url.equals(imageViews.get(imageView)))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
