package com.dorrevex.cube.model.api.request;

import com.android.volley.Response;

/**
 * A POST of a multipart/form-data body, such as the firmware upload. Errors have no listener.
 */
public class MultipartRequest extends SetCommandRequest {
    private final MultipartEntity entity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<String> listener) {
        super(Method.POST, url, listener, null);
    }

    public MultipartEntity getMultiPartEntity() {
        return entity;
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return entity.getBody();
    }
}
