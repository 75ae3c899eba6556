// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger, which can't be had here:
// the SDK is an outside service, not rebuilt, and app events are reported to nobody.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /** The app's activation would be reported to Facebook; here there is no one to tell. */
    public static void activateApp(Application application) {
    }
}
