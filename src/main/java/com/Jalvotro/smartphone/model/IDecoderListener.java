/*
 * Callbacks from a decoder for a decoded bitmap with its display matrix, surface output and photo
 * saving.
 */
package com.Jalvotro.smartphone.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface IDecoderListener {
	
	void onBitmapReceive(Bitmap bmp, Matrix matrix);
	
	void onSurfaceReceive();

	void onSavePhoto();
	
}
