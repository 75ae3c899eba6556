/*
 * Signs the user in to Facebook with publish permission and creates a live video for them, then
 * hands the returned stream URL to the live-stream connection screen. onCreate switches Wi-Fi off
 * and asks for the cellular network, and wires the LoginButton to a CallbackManager that
 * onActivityResult feeds. It shows the continue button once a token exists. Pressing continue
 * stores the serialized token in CubeApplication.TOKEN and posts to the Graph live_videos edge; a
 * successful reply fills CubeApplication.VIDEO_ID and RTMP_URL before LiveStreamConnectionActivity
 * starts. Cancel, back and the success path each turn Wi-Fi back on before leaving.
 */
package com.dorrevex.cube.view.live;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.DialogCreater;
import com.dorrevex.cube.model.NetworkSettingHandler;
import com.dorrevex.cube.model.SmallParagraphLight;

import java.util.Arrays;

import lib.dh.jalvotro.wifihandler.WifiHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends Activity{
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private SmallParagraphLight continueBtn, cancelBtn;
    private String accessToken;
    /**
     * Shows the continue button when a token first appears and hides it when the token is cleared.
     */
    private AccessTokenTracker fbTracker;
    private ProgressBar continuePrpgressBar;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_login);


        // The SDK must be initialized before the CallbackManager is created and before the
        // LoginButton is used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Wi-Fi is switched off and cellular is requested so Facebook traffic uses mobile data.
        // The listener only logs, so a failed switch does not stop the screen.
        WifiHandler.getInstance().setWifiEnabled(false);
        NetworkSettingHandler.forceCellularNetwork(this, new NetworkSettingHandler.ProcessNetworkSettingListener() {
            @Override
            public void success() {
                Log.d("FacebookLoginActivity", "  NetworkSettingHandler.forceCellularNetwork success");
            }

            @Override
            public void fail() {
                Log.d("FacebookLoginActivity", "  NetworkSettingHandler.forceCellularNetwork fail");
            }
        });
        loginButton = (LoginButton) findViewById(R.id.login_button);
        continueBtn = (SmallParagraphLight) findViewById(R.id.continue_btn);
        cancelBtn = (SmallParagraphLight) findViewById(R.id.cancel_btn);
        continuePrpgressBar = (ProgressBar) findViewById(R.id.continueProgress);
        // Asks for publish rather than read permission, because the continue step later makes a
        // POST on the user's behalf with this token.
        loginButton.setPublishPermissions(Arrays.asList("publish_actions"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("dh","loginButton accessToken:"+loginResult.getAccessToken());
                Log.d("dh","loginButton  AccessToken.getCurrentAccessToken() received");
                // Continue is offered only after a login succeeds, or when onResume or the tracker
                // finds a token.
                continueBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Log.d("dh","loginButton FacebookException:"+exception.getMessage());
                // A login failure checks whether mobile data is the active network, so the user is
                // told when it is not.
                check4GNetwork();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiHandler.getInstance().setWifiEnabled(true);
                Intent it = new Intent();
                it.setClass(FacebookLoginActivity.this, LostConnectionActivity.class);
                startActivity(it);
                finish();

            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second POST while one is in flight. Every failure
                // path below re-enables it and hides the progress bar.
                continueBtn.setEnabled(false);
                continuePrpgressBar.setVisibility(View.VISIBLE);
                try {
                    // With nobody logged in, getCurrentAccessToken returns null and this line
                    // throws. The catch below then restores the button and returns before any
                    // request is sent.
                    accessToken = com.facebook.AccessToken.getCurrentAccessToken().getToken();
                    Gson gson = new Gson();
                    // Gson writes the whole AccessToken object as JSON into a static field on
                    // CubeApplication, where other screens can read it.
                    String tokenJsonString = gson.toJson(com.facebook.AccessToken.getCurrentAccessToken());
                    Log.d("dh", " tokenJsonString created");
                    if(tokenJsonString==null || tokenJsonString.equals("")) {
                        Log.e("dh", " tokenJsonString = ERROR");
                        continueBtn.setEnabled(true);
                        continuePrpgressBar.setVisibility(View.GONE);
                        return;
                    }
                    CubeApplication.TOKEN = tokenJsonString;
                }catch (Exception e) {
                    e.printStackTrace();
                    continueBtn.setEnabled(true);
                    continuePrpgressBar.setVisibility(View.GONE);
                    return;
                }

                // The POST carries no parameters; only the path and the token identify the
                // request.
                Bundle postParams = new Bundle();
                GraphRequest.Callback callback = new GraphRequest.Callback()
                {
                    public void onCompleted(GraphResponse graphResponse)
                    {
                        // On a Graph error the button comes back and the network check runs,
                        // because a missing mobile connection is one way this request fails.
                        if(graphResponse.getError() != null) {
                            continueBtn.setEnabled(true);
                            continuePrpgressBar.setVisibility(View.GONE);
                            Log.e("dh","fbPost posting new message error");
                            Log.e("dh","fbPost:"+graphResponse.getError().getErrorMessage());
                            Log.e("dh","fbPost:"+graphResponse.getError().getErrorCode());
                            check4GNetwork();
                        }else {
                            Log.d("dh","fbPost posting new message success");
                            Log.d("dh","fbPost fbWriteToFile complete! >>> graphResponse:"+graphResponse);
                            // The reply must contain both "id" and "stream_url". getString throws
                            // JSONException when either is absent, so the activity then stays open
                            // with the button usable again.
                            JSONObject response = graphResponse.getJSONObject();
                            try {
                                String videoId = response.getString("id");
                                Log.d("dh","parse >>> videoId:"+videoId);
                                String rtmpUrl = response.getString("stream_url");
                                Log.d("dh","parse >>> rtmpUrl received");
                                if(rtmpUrl!=null && videoId!=null) {

                                    continueBtn.setEnabled(true);
                                    continuePrpgressBar.setVisibility(View.GONE);
                                    WifiHandler.getInstance().setWifiEnabled(true);
                                    CubeApplication.VIDEO_ID = videoId;
                                    CubeApplication.RTMP_URL = rtmpUrl;
                                    Intent it = new Intent();
                                    it.setClass(FacebookLoginActivity.this, LiveStreamConnectionActivity.class);
                                    startActivity(it);
                                    finish();
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                continueBtn.setEnabled(true);
                                continuePrpgressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                };
                // The path is the user id followed by "/live_videos"; a user id of 123 gives
                // "123/live_videos".
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        AccessToken.getCurrentAccessToken().getUserId() + "/live_videos", postParams,
                        HttpMethod.POST, callback);
                // The request runs as an AsyncTask, so the network call stays off the main thread.
                GraphRequestAsyncTask asynTaskGraphRequest =  new GraphRequestAsyncTask(request) ;
                asynTaskGraphRequest.execute();
            }
        });

        fbTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken accessToken, AccessToken accessToken2) {
                if (accessToken == null) {
                    Log.d("FB", "accessToken login.");
                    continueBtn.setVisibility(View.VISIBLE);
                }
                if(accessToken2 == null) {
                    Log.d("FB", "accessToken2 User Logged Out.");
                    continueBtn.setVisibility(View.GONE);
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("FB", "onResume. AccessToken.getCurrentAccessToken():" + AccessToken.getCurrentAccessToken());
        Log.d("FB", "onResume.  Profile.getCurrentProfile():" + Profile.getCurrentProfile());
        // Visibility is recomputed on every resume, because the login dialog may have changed the
        // token while this screen was paused.
        if(AccessToken.getCurrentAccessToken()==null) {
            continueBtn.setVisibility(View.GONE);
        }else {
            continueBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker so it no longer calls back into this destroyed activity.
        fbTracker.stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LoginButton callback registered in onCreate only fires when the login result is
        // forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out restores Wi-Fi and routes to LostConnectionActivity, the same as the cancel
        // button.
        WifiHandler.getInstance().setWifiEnabled(true);
        Intent it = new Intent();
        it.setClass(FacebookLoginActivity.this, LostConnectionActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Mobile counts as available only when an active network exists and its type is TYPE_MOBILE.
     * If Wi-Fi is active or there is no network, the OK-only dialog appears.
     */
    private void check4GNetwork() {
        boolean mobileIsAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                mobileIsAvailable = true;
            }
        }
        if(!mobileIsAvailable) {
            DialogCreater.getInstance().createMessageOkOnlyDialog(this, new DialogCreater.Listener() {
                @Override
                public void PositiveEvent() {

                }

                @Override
                public void NegativeEvent() {

                }
            }, "4G not available, please enable it from setup menu!");
        }
    }

    /**
     * Shows msg in an OK-only dialog whose buttons do nothing.
     */
    private void showMsgDialog(String msg) {
        DialogCreater.getInstance().createMessageOkOnlyDialog(this, new DialogCreater.Listener() {
            @Override
            public void PositiveEvent() {
            }

            @Override
            public void NegativeEvent() {
            }
        }, msg);
    }

}
