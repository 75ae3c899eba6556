// Stand-in for the Facebook SDK's com.facebook.FacebookCallback, which can't be had here: the SDK
// is an outside sign-in service, not rebuilt.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
