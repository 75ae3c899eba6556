package com.dh.lib.rtsp;

import android.app.Activity;
import android.view.Surface;
import android.widget.ImageView;

/**
 * Decoder that renders video to a surface or an image view.
 */
public interface VideoDecoder extends Decoder {
    /**
     * Render targets. A surface and an image view are alternatives, and the implementation decides
     * which one is used.
     */
    public void updateSurface(Surface surface);

    public void setSurface(Surface surface);

    public void setImageView(Activity actity, ImageView iv);
}
