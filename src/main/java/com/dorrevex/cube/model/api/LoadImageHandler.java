package com.dorrevex.cube.model.api;

import android.graphics.Bitmap;

/**
 * Callback for image loading results.
 */
public interface LoadImageHandler {

	/**
	 * Success delivers the decoded bitmap. Failure delivers only the URI that failed.
	 */
	void onSuccessProcess(Bitmap bitmap);

	void onErrorProcess(String imageUri);

}
