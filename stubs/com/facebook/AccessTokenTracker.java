// Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker, which can't be had here: the SDK
// is an outside sign-in service, not rebuilt. A tracker hears every change of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {
    /**
     * Trackers start at construction and end at stopTracking. Held weakly, so one that is never
     * stopped goes with its owner.
     */
    private static final Set<AccessTokenTracker> trackers =
            Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (trackers) {
            trackers.remove(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /** Called on the thread that changed the token: the LoginButton's, the main thread. */
    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        ArrayList<AccessTokenTracker> live;
        synchronized (trackers) {
            live = new ArrayList<>(trackers);
        }
        for (AccessTokenTracker tracker : live) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
