/*
 * Fans each incoming frame out to every registered listener on one background thread, so the
 * caller never waits on listeners. Listeners sit in a concurrent map under the id that register
 * returns and unregister takes, so they can change while a delivery runs. Each listener gets its
 * own shallow copy of the frame. getInstance returns a lazily created shared instance.
 */
package com.dh.lib.rtsp.stream.frame;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FrameBufferHandler implements IFrameBufferHandler {
    /**
     * With a single worker, one frame reaches all listeners before the next frame's delivery
     * starts.
     */
    private Executor  executor = Executors.newFixedThreadPool(1);
    private ConcurrentHashMap<String, IFrameListener> group = new ConcurrentHashMap<>();

    public static FrameBufferHandler getInstance() {
        Log.d("FrameBufferHandler", "FrameBufferHandler getInstance");
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static FrameBufferHandler instance = new FrameBufferHandler();
    }

    @Override
    public void inputFrameData(final FrameData frameData) {
        if (frameData != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (IFrameListener listener : group.values()) {
                        FrameData f = null;
                        try {
                            // If cloning throws or yields null, the loop stops and the remaining
                            // listeners miss this frame.
                            f = (FrameData) frameData.clone();
                            if (f != null) {
                                listener.onFrameDataReceive(f);
                            } else {
                                break;
                            }
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                }
            });
        }
    }

    @Override
    public String register(IFrameListener listener) {
        // The id is the current time in milliseconds, as a decimal string, raised until unused.
        long time = new Date().getTime();
        // putIfAbsent returns null once the key is free, so two registrations in millisecond 1000
        // get ids "1000" and "1001".
        while (group.putIfAbsent(String.valueOf(time), listener) != null) {
            time++;
        }
        return String.valueOf(time);
    }

    @Override
    public void unregister(String id) {
        // An unknown id is ignored.
        group.remove(id);
    }
}
