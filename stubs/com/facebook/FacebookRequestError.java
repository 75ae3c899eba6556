// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError, which can't be had here: the
// SDK is an outside service, not rebuilt. Made by the stand-in GraphRequest for a request it
// does not answer.
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
