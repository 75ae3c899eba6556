package com.dh.lib.rtsp.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Surface;
import android.widget.ImageView;

import com.dh.lib.rtsp.VideoDecoder;
import com.dh.lib.rtsp.stream.frame.FrameData;

/**
 * Shows MJPEG frames in an ImageView: each JPEG is decoded with BitmapFactory on the frame thread
 * and set on the view on the activity's UI thread. Surfaces are not used.
 */
public class MjpegDecoder implements VideoDecoder {
    private Activity activity;
    private ImageView imageView;

    public void setImageView(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public void setSurface(Surface surface) {
    }

    public void updateSurface(Surface surface) {
    }

    public void release() {
        activity = null;
        imageView = null;
    }

    public void onFrameDataReceive(FrameData frameData) {
        final Activity activity = this.activity;
        final ImageView imageView = this.imageView;
        if (frameData.getFrameFormat() != FrameData.FrameFormat.MJPEG || activity == null) {
            return;
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(frameData.getData(), 0, frameData.getData().length);
        if (bitmap != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
