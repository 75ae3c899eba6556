package com.dorrevex.cube;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.model.DefaultEditView;
import com.dorrevex.cube.model.DialogCreater;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.api.CameraAPI;

/**
 * Sets a new Wi-Fi key on the camera. The key is typed twice. The camera answers "OK" when it
 * takes the key and then restarts its access point; this screen closes, and the keep-alive of the
 * screen below finds the lost link and opens LostConnectionActivity, as after a rename of the SSID.
 */
public class ChangePasswordActivity extends Activity {
    private DefaultEditView newPassword;
    private DefaultEditView confirmPassword;
    private Headline okBtn;
    private Headline cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        newPassword = (DefaultEditView) findViewById(R.id.new_password);
        confirmPassword = (DefaultEditView) findViewById(R.id.confirm_password);
        okBtn = (Headline) findViewById(R.id.ok_btn);
        cancelBtn = (Headline) findViewById(R.id.cancel_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void changePassword() {
        String password = newPassword.getText().toString();
        if (!password.equals(confirmPassword.getText().toString())) {
            showMessage(R.string.change_password_mismatch, false);
            return;
        }
        okBtn.setEnabled(false);
        CameraAPI.getInstance().setWifiPassword(password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                okBtn.setEnabled(true);
                if (response.equals("OK")) {
                    showMessage(R.string.change_password_done, true);
                } else {
                    showMessage(R.string.change_password_fail, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                okBtn.setEnabled(true);
                showMessage(R.string.change_password_fail, false);
            }
        });
    }

    /**
     * Shows a message with an OK button; after a success OK closes this screen.
     */
    private void showMessage(int messageId, final boolean done) {
        // A reply may arrive after Cancel; a dialog can't be shown on a finished activity.
        if (isFinishing()) {
            return;
        }
        DialogCreater.getInstance().createMessageOkOnlyDialog(this, new DialogCreater.Listener() {
            @Override
            public void PositiveEvent() {
                if (done) {
                    finish();
                }
            }

            @Override
            public void NegativeEvent() {
            }
        }, getString(messageId));
    }
}
