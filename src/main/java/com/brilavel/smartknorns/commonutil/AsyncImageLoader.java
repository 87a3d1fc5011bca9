package com.brilavel.smartknorns.commonutil;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from URLs off the main thread and remembers them. The callback runs on the main
 * thread, and only when the image came in (not for a failed load).
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// The remembered image at once, or null while it is being loaded for the callback.
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(HttpUtil.local(url)).openStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
