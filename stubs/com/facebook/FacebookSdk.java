// Stand-in for the Facebook SDK's com.facebook.FacebookSdk, which can't be had here: the SDK is an
// outside sign-in service, not rebuilt. Its sign-in and Graph requests are answered locally by the
// other classes of this package.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in keeps no app id, cache or network client. */
    public static void sdkInitialize(Context applicationContext) {
    }
}
