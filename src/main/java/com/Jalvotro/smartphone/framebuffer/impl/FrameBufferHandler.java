package com.Jalvotro.smartphone.framebuffer.impl;

import com.Jalvotro.smartphone.framebuffer.IFrameBufferHandler;
import com.Jalvotro.smartphone.framebuffer.IFrameDataListener;
import com.Jalvotro.smartphone.rtsp.FrameData;
import com.Jalvotro.smartphone.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Forwards each frame to every registered listener on one worker thread, keeping arrival order
 * between frames.
 */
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
        // Null frames are dropped without being queued.
        if (frameData != null) {
            Log.d("FrameBufferHandler","FrameBufferHandler onFrameDataReceive:" + frameData.getLength() +",frameData.getFrameType():"+frameData.getFrameType());
            Log.d("FrameBufferHandler","FrameBufferHandle ,getRtpDomainTs():"+frameData.getRtpDomainTs());
            if(frameData.getStreamingConfig() != null)
            	Log.d("FrameBufferHandler","FrameBufferHandle ,StreamingConfig.getSpsPps():"+frameData.getStreamingConfig().getSpsPps());
            
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                // Listeners see the group as it is when the job runs, in HashMap order rather
	                // than registration order.
	                for(String id : group.keySet()) {
	                    group.get(id).onFrameDataReceive(frameData);
	                }
	            }});	
        }
    }

    @Override
    public String register(IFrameDataListener listener) {
        // Two registrations in the same millisecond share an id, and the second replaces the
        // first.
        String id = String.valueOf(new Date().getTime());
        group.put(id, listener);
        return id;
    }

    @Override
    public void unregister(String id) {
        // An unknown id is ignored; frames still queued are not delivered to a removed listener.
        group.remove(id);
    }
}
