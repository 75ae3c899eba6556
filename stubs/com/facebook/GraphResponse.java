// Stand-in for the Facebook SDK's com.facebook.GraphResponse, which can't be had here: the SDK is
// an outside service, not rebuilt. Holds the stand-in GraphRequest's answer: a JSON object or an error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** Null when the request was answered. */
    public FacebookRequestError getError() {
        return error;
    }

    /** Null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error " + error.getErrorMessage() : jsonObject) + "}";
    }
}
