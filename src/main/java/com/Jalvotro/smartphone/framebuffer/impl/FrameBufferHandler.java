/*
 * Fans each frame out to every registered listener. Frames are handed to one worker thread, which
 * delivers them in arrival order, away from the caller's thread. Listeners are kept in a map keyed
 * by string ids that are generated at registration, and all access to the map is synchronized on
 * the map itself.
 */
package com.Jalvotro.smartphone.framebuffer.impl;

import com.Jalvotro.smartphone.framebuffer.IFrameBufferHandler;
import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FrameBufferHandler implements IFrameBufferHandler, IFrameDataListener {
    private Executor executor = Executors.newFixedThreadPool(1);
    private HashMap<String, IFrameDataListener> group = new HashMap<String, IFrameDataListener>();

    private static class SingletonHolder {
        private static FrameBufferHandler instance = new FrameBufferHandler();
    }

    public static FrameBufferHandler getInstance() {
    	Log.d("FrameBufferHandler", "FrameBufferHandler getInstance");
        return SingletonHolder.instance;
    }

    @Override
    public void onFrameDataReceive(final FrameData frameData) {
        // Null frames are dropped without queueing a job.
        if (frameData != null) {
            Log.d("FrameBufferHandler","FrameBufferHandler onFrameDataReceive:" + frameData.getLength() +",frameData.getFrameType():"+frameData.getFrameType());
            Log.d("FrameBufferHandler","FrameBufferHandle ,getRtpDomainTs():"+frameData.getRtpDomainTs());
            if(frameData.getStreamingConfig() != null)
            	Log.d("FrameBufferHandler","FrameBufferHandle ,StreamingConfig.getSpsPps():"+frameData.getStreamingConfig().getSpsPps());
            
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                List<IFrameDataListener> listeners;
	                // The listeners are copied under the lock, so callbacks run without holding it
	                // and a register or unregister during delivery cannot disturb the iteration. A
	                // listener added after the copy receives only later frames.
	                synchronized (group) {
	                    listeners = new ArrayList<IFrameDataListener>(group.values());
	                }
	                for(IFrameDataListener listener : listeners) {
	                    listener.onFrameDataReceive(frameData);
	                }
	            }});	
        }
    }

    @Override
    public String register(IFrameDataListener listener) {
        // The id is the current time in milliseconds, advanced past any id already in use.
        synchronized (group) {
            long time = new Date().getTime();
            // For example, if "5000" and "5001" are already registered and the clock reads 5000,
            // the loop settles on "5002".
            while (group.containsKey(String.valueOf(time))) {
                time++;
            }
            String id = String.valueOf(time);
            group.put(id, listener);
            return id;
        }
    }

    @Override
    public void unregister(String id) {
        synchronized (group) {
            // Ids that are not registered are ignored.
            group.remove(id);
        }
    }
}
