/*
 * Shows the loading drawable in an ImageView at once, then fills the view with the Bitmap that the
 * subclass's processBitmap builds on an AsyncTask. An optional LRU memory cache, keyed by
 * String.valueOf of the data, answers repeat requests without starting a task. mPending records
 * the data each view last asked for, so a task that finishes for an older request leaves the view
 * alone. Results are cached only once addImageCache has been called. A static helper decodes a
 * file descriptor, shrunk by a power of two.
 */
package com.alsaria.calls.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews off the main thread. A subclass turns the data (a photo uri) into
 * a Bitmap in processBitmap; the loading image shows until that bitmap is ready. Loaded bitmaps
 * are kept in an in-memory cache once addImageCache was called.
 */
public abstract class ImageLoader {

	private int mImageSize;
	private int mLoadingImageResId;
	private LruCache<String, Bitmap> mMemoryCache;
	/** The data each ImageView waits for; a recycled view gets the last one asked for. */
	private Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();

	public ImageLoader(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	protected abstract Bitmap processBitmap(Object data);

	public int getImageSize() {
		return mImageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImageResId = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, float memCacheSizePercent) {
		// The cache limit is in kilobytes: a percent of 0.25 with a 64 MB heap limit gives 0.25 *
		// 67108864 / 1024 = 16384 KB.
		int cacheSizeKb = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are measured in KB to match the limit, with at least 1 so that every
				// bitmap counts toward it.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public void loadImage(Object data, ImageView imageView) {
		// Any earlier request for this view is forgotten first, so a task still running for it
		// cannot overwrite what is set below.
		mPending.remove(imageView);
		if (data == null || "".equals(data)) {
			imageView.setImageResource(mLoadingImageResId);
			return;
		}
		// Cache keys are the data's string form, the same key that onPostExecute uses when it
		// stores the result.
		Bitmap bitmap = mMemoryCache == null ? null : mMemoryCache.get(String.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(mLoadingImageResId);
		mPending.put(imageView, data);
		new BitmapWorkerTask(data, imageView).execute();
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private Object data;
		private ImageView imageView;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return processBitmap(data);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The bitmap is cached even when the view has since moved on, so the next request for
			// this data is served from memory.
			if (bitmap != null && mMemoryCache != null) {
				mMemoryCache.put(String.valueOf(data), bitmap);
			}
			// Only the view's latest request may set its image; a recycled view now waiting for
			// other data is skipped.
			if (data.equals(mPending.get(imageView))) {
				mPending.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		int inSampleSize = 1;
		// The factor doubles while both halved dimensions still reach the request: a 4000x3000
		// image for 1000x1000 passes at 1 (2000x1500) and fails at 2 (1000x750), so it decodes at
		// 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}
}
