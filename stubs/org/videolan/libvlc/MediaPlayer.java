// Stand-in for libvlc's org.videolan.libvlc.MediaPlayer, which can't be had here: libvlc is a
// player whose native code runs only on Android, not rebuilt. It plays in the sense its caller can
// see: play() opens the media (learning its length from the MP4/MOV movie header, on a thread of
// its own), then the time runs on the wall clock from 0 to that length, where playback ends
// (isPlaying() false, time at the length). pause, stop and setTime act on that clock. No picture
// is decoded or drawn. A media whose length can't be learned does not play (time stays 0).
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    private enum State {
        STOPPED, OPENING, PLAYING, PAUSED, ENDED, ERROR
    }

    private Media media;
    private State state = State.STOPPED;
    /** Length of the media in ms, 0 until it has been opened. */
    private long length;
    /** Time in ms when the clock last started or stopped. */
    private long time;
    /** Wall-clock ms when the clock last started. */
    private long startedAt;

    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        }

        @Override
        public void detachViews() {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setMedia(Media media) {
        stop();
        this.media = media;
        length = 0;
    }

    /** Resumes a paused playback; otherwise opens the media and plays it from the start. */
    public synchronized void play() {
        update();
        if (state == State.PAUSED) {
            startClock();
        } else if (state != State.PLAYING && state != State.OPENING && media != null) {
            time = 0;
            if (length > 0) {
                startClock();
                return;
            }
            state = State.OPENING;
            final Media opening = media;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long openedLength = opening.readLength();
                    synchronized (MediaPlayer.this) {
                        if (state == State.OPENING && media == opening) {
                            length = openedLength;
                            if (length > 0) {
                                startClock();
                            } else {
                                state = State.ERROR;
                            }
                        }
                    }
                }
            }, "libvlc-open");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void pause() {
        update();
        if (state == State.PLAYING) {
            time = position();
            state = State.PAUSED;
        }
    }

    public synchronized void stop() {
        state = State.STOPPED;
        time = 0;
    }

    public synchronized void release() {
        stop();
        media = null;
    }

    public synchronized boolean isPlaying() {
        update();
        return state == State.PLAYING;
    }

    /** Milliseconds played; 0 when stopped or not yet opened. */
    public synchronized long getTime() {
        update();
        return position();
    }

    /** Milliseconds; 0 until the media has been opened. */
    public synchronized long getLength() {
        return length;
    }

    /** Moves the clock of a playing or paused media to the given ms, kept within the length. */
    public synchronized void setTime(long time) {
        update();
        if (state == State.PLAYING || state == State.PAUSED) {
            this.time = Math.max(0, Math.min(time, length));
            startedAt = System.currentTimeMillis();
        }
    }

    /** Nothing is drawn, so there is no placement to change. */
    public void setScale(float scale) {
    }

    /** Nothing is drawn, so there is no placement to change. */
    public void setAspectRatio(String aspect) {
    }

    /** Nothing is decoded, so no video track is known. */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    private void startClock() {
        startedAt = System.currentTimeMillis();
        state = State.PLAYING;
    }

    private long position() {
        if (state != State.PLAYING) return time;
        return Math.min(length, time + System.currentTimeMillis() - startedAt);
    }

    /** Ends a playback whose clock has reached the length. */
    private void update() {
        if (state == State.PLAYING && position() >= length) {
            time = length;
            state = State.ENDED;
        }
    }
}
