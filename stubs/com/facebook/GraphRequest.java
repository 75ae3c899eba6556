// Stand-in for the Facebook SDK's com.facebook.GraphRequest, which can't be had here: the SDK is an
// outside service, not rebuilt. Requests are answered here from what they carry, without reaching
// the internet:
// - POST "<userId>/live_videos" makes a live video: {"id": "<n>", "stream_url": "rtmp://<host>/rtmp/<n>"},
//   where <host> ("host" or "host:port", port 1935 if none) is the system property
//   facebook.rtmp_host, default 127.0.0.1, so a run points the push at a local listener.
// - GET "/<videoId>" of such a video answers {"id": "<videoId>", "status": "LIVE"}: the stand-in's
//   live videos are live from their making until the process ends.
// Anything else answers an error (code 100). Parameters and the token are not checked.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class GraphRequest {
    /** System property giving the host ("host" or "host:port") of the live videos' stream_url. */
    public static final String RTMP_HOST_PROPERTY = "facebook.rtmp_host";

    private static final AtomicLong lastVideoId = new AtomicLong();
    private static final Set<String> liveVideoIds = Collections.synchronizedSet(new HashSet<String>());

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** The callback gets the response on the main thread. */
    public GraphRequestAsyncTask executeAsync() {
        return new GraphRequestAsyncTask(this).execute();
    }

    Callback getCallback() {
        return callback;
    }

    /** Answers the request as described at the top of this file. */
    GraphResponse answer() {
        String[] path = graphPath.replaceFirst("^/", "").split("/");
        try {
            if (httpMethod == HttpMethod.POST && path.length == 2 && path[1].equals("live_videos")) {
                String videoId = String.valueOf(lastVideoId.incrementAndGet());
                liveVideoIds.add(videoId);
                String host = System.getProperty(RTMP_HOST_PROPERTY, "127.0.0.1");
                return new GraphResponse(new JSONObject().put("id", videoId)
                        .put("stream_url", "rtmp://" + host + "/rtmp/" + videoId), null);
            }
            if (httpMethod == HttpMethod.GET && path.length == 1 && liveVideoIds.contains(path[0])) {
                return new GraphResponse(new JSONObject().put("id", path[0]).put("status", "LIVE"), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(null, new FacebookRequestError(100,
                "Unsupported " + httpMethod + " request: " + graphPath));
    }
}
