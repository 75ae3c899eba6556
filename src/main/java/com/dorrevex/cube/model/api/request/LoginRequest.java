/*
 * Parses the login reply into a map with two fixed keys that the caller reads. It doesn't override
 * getHeaders, so unlike the other camera requests it sends no session cookie.
 */
package com.dorrevex.cube.model.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera's login. RESPONSE_KEY holds its trimmed reply ("OK" on success), SESSION_KEY the
 * session cookie from its Set-Cookie header ("" when it sets none).
 */
public class LoginRequest extends Request<Map<String, String>> {
    private final Response.Listener<Map<String, String>> listener;

    public LoginRequest(int method, String url, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("RESPONSE_KEY", GetSettingRequest.body(response).trim());
        String cookie = response.headers.get("Set-Cookie");
        // Keeps only the name=value pair before the first ';' and drops the cookie attributes:
        // "sid=abc; Path=/" gives "sid=abc".
        map.put("SESSION_KEY", cookie == null ? "" : cookie.split(";")[0].trim());
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Map<String, String> response) {
        listener.onResponse(response);
    }
}
