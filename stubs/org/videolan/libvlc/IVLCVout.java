// Stand-in for libvlc's org.videolan.libvlc.IVLCVout, which can't be had here: libvlc is a player
// whose native code runs only on Android, not rebuilt. The stand-in MediaPlayer decodes no
// picture, so its video output draws nothing and never reports a video layout.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                              int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void setWindowSize(int width, int height);
}
