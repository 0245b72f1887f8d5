/*
 * Gives every caller one shared ImageLoader, set up lazily on first request, plus two display
 * presets that differ only in their placeholder. It also has helpers that pick a decode sample
 * size and that shrink a bitmap by re-encoding it as JPEG.
 */
package com.peldabex.timerecorder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.peldabex.timerecorder.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片加载（universal-image-loader）和压缩
 */
public class ImageUtils {

	/**
	 * RGB_565 stores two bytes per pixel and drops alpha, halving memory against ARGB_8888.
	 */
	public static final DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public static final DisplayImageOptions defaultavatarOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_avatar)
			.showImageForEmptyUri(R.drawable.ic_avatar)
			.showImageOnFail(R.drawable.ic_avatar)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Synchronized so that two first callers cannot both initialize; the first call's application
	 * context is kept, and defaultOption applies to displays given no options.
	 */
	public static synchronized ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(defaultOption).build());
		}
		return imageLoader;
	}

	/**
	 * 按最短边和最大像素数算出2的幂次采样率，-1表示不限制
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Small results round up to a power of two, so 3 becomes 4 and 5 becomes 8; larger ones
		// round up to a multiple of 8, so 10 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// For example, 4000x3000 with maxNumOfPixels 1000000 gives ceil(sqrt(12)) = 4, and
		// 1000x750 fits the limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the pixel limit needs more shrinking than the side limit allows, the pixel limit
		// wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 逐步降低JPEG质量，直到不超过100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The test is on whole kilobytes, so it stops at 101 KB or more; quality never goes below
		// 10, even if the result is still larger.
		while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}
}
