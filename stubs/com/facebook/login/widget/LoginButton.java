// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton, which can't be had here:
// the SDK is an outside sign-in service, not rebuilt. A click signs the local user in at once (no
// Facebook page, no network): a new token for LOCAL_USER_ID becomes current and the registered
// callback gets onSuccess.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    /** The user id of every sign-in. */
    public static final String LOCAL_USER_ID = "1000";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** Every permission asked for is granted, so the list is not kept. */
    public void setPublishPermissions(List<String> permissions) {
    }

    /** The callback is called by this button itself, so the manager has nothing to relay. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
