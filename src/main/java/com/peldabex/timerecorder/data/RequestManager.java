package com.peldabex.timerecorder.data;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.peldabex.timerecorder.AppData;
import com.peldabex.timerecorder.R;

/**
 * 全局的Volley请求队列和图片加载器，请求以调用者为tag，便于取消
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
	}

	private static synchronized RequestQueue queue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AppData.getContext());
		}
		return mRequestQueue;
	}

	private static synchronized ImageLoader imageLoader() {
		if (mImageLoader == null) {
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
			mImageLoader = new ImageLoader(queue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		queue().add(request);
	}

	public static void cancelAll(Object tag) {
		queue().cancelAll(tag);
	}

	public static ImageLoader.ImageContainer loadImage(String requestUrl,
			ImageLoader.ImageListener imageListener) {
		return imageLoader().get(requestUrl, imageListener);
	}

	public static ImageLoader.ImageListener getImageListener(ImageView view) {
		return ImageLoader.getImageListener(view, R.drawable.ic_launcher, R.drawable.ic_launcher);
	}
}
