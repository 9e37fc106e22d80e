/*
 * Initializes Universal Image Loader's shared instance with worker threads below normal priority,
 * one cached size per image in memory, and queued requests served newest first.
 */
package com.brivivan.album.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up Universal Image Loader's shared instance for the album views.
 */
public class AlbumImageLoaderConfig {
	public static void initImageLoader(Context context) {
		// LIFO lets the most recently requested images start loading before older requests still
		// waiting in the queue.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
