// Stand-in for the Facebook SDK's com.facebook.Profile, which can't be had here: the SDK is an
// outside sign-in service, not rebuilt. The only profile is the signed-in local user's id.
package com.facebook;

public final class Profile {
    private final String id;

    private Profile(String id) {
        this.id = id;
    }

    /** The profile of the current token's user, or null when nobody is signed in. */
    public static Profile getCurrentProfile() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? null : new Profile(accessToken.getUserId());
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + "}";
    }
}
