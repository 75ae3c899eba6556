/*
 * Turns a plain-text camera reply into a key-to-value map. It also holds the body decoding that
 * the other request classes share, and it sends the session cookie.
 */
package com.dorrevex.cube.model.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the camera's "key=value" lines into a map, e.g. "Camera.Battery.Level=80". Lines without
 * '=' are skipped.
 */
public class GetSettingRequest extends Request<Map<String, String>> {
    private final Response.Listener<Map<String, String>> listener;

    public GetSettingRequest(int method, String url, Response.Listener<Map<String, String>> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        // Splits on \n only; the trims below strip the \r of CRLF lines.
        for (String line : body(response).split("\n")) {
            int equals = line.indexOf('=');
            // A test of equals > 0 also drops lines that start with '=' and so have no key. For
            // a=b=c the key is a and the value b=c. A repeated key keeps its last value.
            if (equals > 0) {
                map.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return Response.success(map, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Map<String, String> response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return SetCommandRequest.sessionHeaders();
    }

    static String body(NetworkResponse response) {
        // Decodes with the charset from the Content-Type header, or UTF-8 when the header names
        // none.
        return new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }
}
