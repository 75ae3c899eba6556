// Stand-in for the Facebook SDK's com.facebook.login.LoginResult, which can't be had here: the SDK
// is an outside sign-in service, not rebuilt. Made by the stand-in LoginButton on each sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
