package com.mimeren.TellyZap_Lite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images off the UI thread, one at a time in the order asked, and sets each on its view
 * on the UI thread; so a recycled row ends with the image that was asked for it last.
 */
public class ImageLoader {
	private static final String LOGTAG = "TellyZap_Lite - Images";
	private static ImageLoader instance;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/**
	 * With useCache, an image fetched once is kept and set again for the same URL without a
	 * fetch. A failed fetch or decode is logged and leaves the view as it was.
	 */
	public void load(final ImageView view, final String url, final boolean useCache) {
		worker.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = useCache ? cache.get(url) : null;
				if (bitmap == null) {
					try {
						InputStream is = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (Exception e) {
						Log.e(LOGTAG, e.toString());
					}
					if (bitmap == null)
						return;
					if (useCache)
						cache.put(url, bitmap);
				}
				final Bitmap image = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						view.setImageBitmap(image);
					}
				});
			}
		});
	}
}
