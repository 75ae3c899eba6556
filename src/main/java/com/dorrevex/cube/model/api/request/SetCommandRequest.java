package com.dorrevex.cube.model.api.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorrevex.cube.model.api.CameraAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * A camera command whose reply is a word such as "OK" or an error code. The reply is trimmed, so
 * callers can compare it with equals.
 */
public class SetCommandRequest extends StringRequest {

    public SetCommandRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> reply = super.parseNetworkResponse(response);
        return Response.success(reply.result.trim(), reply.cacheEntry);
    }

    @Override
    public Map<String, String> getHeaders() {
        return sessionHeaders();
    }

    /**
     * Every camera request carries the session cookie that login got, once there is one.
     */
    static Map<String, String> sessionHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(CameraAPI.SESSION_KEY)) {
            headers.put("Cookie", CameraAPI.SESSION_KEY);
        }
        return headers;
    }
}
