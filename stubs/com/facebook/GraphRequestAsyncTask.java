// Stand-in for the Facebook SDK's com.facebook.GraphRequestAsyncTask, which can't be had here: the
// SDK is an outside service, not rebuilt. The stand-in GraphRequest answers locally, so no worker
// thread is needed.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {
    private final GraphRequest request;

    public GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    /** Answers the request on the main thread and gives the response to its callback there, as callers touch views. */
    public GraphRequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.getCallback().onCompleted(request.answer());
            }
        });
        return this;
    }
}
