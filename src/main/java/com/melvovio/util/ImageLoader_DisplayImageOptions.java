/*
 * Builds Universal Image Loader display options that use one drawable while loading, for an empty
 * URI and on failure. Each getter returns a newly built options object.
 */
package com.melvovio.util;

import com.melvovio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的默认图设置
 */
public class ImageLoader_DisplayImageOptions {

	private static ImageLoader_DisplayImageOptions instance;

	public static synchronized ImageLoader_DisplayImageOptions getInstance() {
		if (instance == null) {
			instance = new ImageLoader_DisplayImageOptions();
		}
		return instance;
	}

	/** 管家头像 */
	public DisplayImageOptions setDefaultHuatuoManagerIcon() {
		return withDefaultImage(R.drawable.icon_housekeeper);
	}

	/** 小图 */
	public DisplayImageOptions setDefaultImageSmallImg() {
		return withDefaultImage(R.drawable.icon_default_small);
	}

	/**
	 * One resId fills all three slots, so a missing or broken image looks the same as one still
	 * loading.
	 */
	private DisplayImageOptions withDefaultImage(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.build();
	}
}
