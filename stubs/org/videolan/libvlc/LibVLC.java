// Stand-in for libvlc's org.videolan.libvlc.LibVLC, which can't be had here: libvlc is a player
// whose native code runs only on Android, not rebuilt. The stand-in player (MediaPlayer) needs no
// shared instance, so this holds nothing.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    /** The options (e.g. "-vvv") tune the native player, which the stand-in has not. */
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
