// Stand-in for the Facebook SDK's com.facebook.CallbackManager, which can't be had here: the SDK is
// an outside sign-in service, not rebuilt. The stand-in LoginButton signs in without starting an
// activity and calls its callback itself, so there is never an activity result to relay.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns whether the result was a login result; here never. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
