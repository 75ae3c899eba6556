// Stand-in for the Facebook SDK's com.facebook.AccessToken, which can't be had here: the SDK is an
// outside sign-in service, not rebuilt. Tokens are made by the stand-in LoginButton for the local
// user. It is a plain object of two strings, so it survives a Gson round trip (CubeApplication.TOKEN).
package com.facebook;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The signed-in user's token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current and tells every live AccessTokenTracker (old token, new token). */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
