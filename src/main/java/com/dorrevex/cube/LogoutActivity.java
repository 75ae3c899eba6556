package com.dorrevex.cube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.firstuse.HomeActivity;

/**
 * Asks before disconnecting from the camera. OK stops keep-alive, logs out and goes back to
 * HomeActivity, from where the camera list can be opened again. Cancel closes this screen.
 */
public class LogoutActivity extends Activity {
    private CubeApplication cubeApplication;
    private Headline okBtn;
    private Headline cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        cubeApplication = (CubeApplication) getApplication();
        okBtn = (Headline) findViewById(R.id.ok_btn);
        cancelBtn = (Headline) findViewById(R.id.cancel_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okBtn.setEnabled(false);
                cubeApplication.stopKeepAliveProcess();
                // Home is opened whether logout succeeds or fails.
                CameraAPI.getInstance().logout(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("dh", "LogoutActivity logout:" + response);
                        backToHome();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh", "LogoutActivity logout fail:" + error.getMessage());
                        backToHome();
                    }
                });
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * CLEAR_TASK closes the camera screens below, even when the task was rebuilt from
     * LostConnectionActivity and holds no HomeActivity that CLEAR_TOP could return to.
     */
    private void backToHome() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
