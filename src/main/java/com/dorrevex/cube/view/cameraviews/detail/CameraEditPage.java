/*
 * Lets the user rename the camera's Wi-Fi network and returns to the detail page afterwards. On
 * creation it prefills the name field with the part of the stored SSID after the first hyphen and
 * shows a prefix picked from the phone's current Wi-Fi network. Enter, D-pad centre or the OK
 * button call modifySsid, which sends prefix plus typed text through CameraAPI and, on reply or
 * error, asks the handler for the detail page. Cancel and the setting button navigate through the
 * same handler, and onResume shows the user thumbnail saved in the app's save directory.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.HeadlineEditView;
import com.dorrevex.cube.model.SmallParagraphLight;
import com.dorrevex.cube.model.api.CameraAPI;

import java.io.File;

import lib.dh.jalvotro.wifihandler.WifiHandler;

public class CameraEditPage extends Fragment {

    private CubeApplication cubeApplication;
    private ImageView userThumbnail;
    private ImageButton settingButton;
    private HeadlineEditView cameraSsid;
    private SmallParagraphLight okBtn;
    private SmallParagraphLight cancelBtn;
    private Headline prefix;
    private Dialog dialog;

    private Bitmap userThumbnailBitmap;
    private File tempFile;
    /**
     * Set on each modifySsid call and read again in its async callback to build the stored SSID.
     */
    private String ssidPrefix = "";

    private IDetailSettingMenuHandler detailSettingMenuHandler;

    public CameraEditPage() {
        super();
    }

    /**
     * Cancel, the settings button and both setWifiSsid callbacks call this handler, so pages built
     * with the no-arg constructor have none to navigate with.
     */
    public CameraEditPage(IDetailSettingMenuHandler detailSettingMenuHandler) {
        super();
        this.detailSettingMenuHandler = detailSettingMenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera_edit_page, container, false);

        userThumbnail = (ImageView) rootView.findViewById(R.id.edit_user_imageView);
        cameraSsid = (HeadlineEditView) rootView.findViewById(R.id.edit_camera_ssid);
        okBtn = (SmallParagraphLight) rootView.findViewById(R.id.ssid_ok);
        cancelBtn = (SmallParagraphLight) rootView.findViewById(R.id.ssid_cancel);

        settingButton = (ImageButton) rootView.findViewById(R.id.setting_button);

        prefix = (Headline) rootView.findViewById(R.id.prefix);

        initData();
        setListener();
        return rootView;
    }

    private void initData(){
        cubeApplication = (CubeApplication) getActivity().getApplication();

        String SAVEFILE_DIR = CubeApplication.SAVEFILE_DIR;
        File dir = new File(SAVEFILE_DIR);
        // The directory is created if missing before tempFile is built; the mkdirs result is not
        // checked.
        if(!dir.exists()){
            dir.mkdirs();
        }
        tempFile = new File(SAVEFILE_DIR, "userThumbnail.jpg");
        if(cubeApplication.getSsid() != null) {
            Log.d("dh", "cubeApplication.getSsid() :" + cubeApplication.getSsid());
            // Only the piece after the first hyphen is shown: "CAM-kitchen" prefills "kitchen",
            // "CAM-a-b" prefills only "a", and a name without a hyphen leaves the field blank.
            String[] tmp = cubeApplication.getSsid().split("-");
            if(tmp.length >= 2) {
                cameraSsid.setText(tmp[1]);
            }
        }

        String oldPrefix = getActivity().getResources().getString(R.string.ID_PJ_Prefix);
        String newPrefix = getActivity().getResources().getString(R.string.ID_New_PJ_Prefix);

        WifiInfo wifiInfo = WifiHandler.getInstance().getCurrentWifiInfo();

        // WifiInfo.getSSID wraps the name in double quotes when it decodes as UTF-8, so the quotes
        // are stripped before the prefix test.
        String ssid = wifiInfo.getSSID().replace("\"","");
        // The new prefix is tested first, so a name starting with both shows the new one; a name
        // starting with neither keeps the layout's text.
        if (ssid.startsWith(newPrefix)) {
            prefix.setText(newPrefix);
        } else if(ssid.startsWith(oldPrefix)){
            prefix.setText(oldPrefix);
        }
    }

    private void setListener() {
        cameraSsid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press sends one request; Enter and D-pad centre
                // are consumed and other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            modifySsid();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

        });
        okBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                modifySsid();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Navigation happens before the keyboard is hidden, still using the name field's
                // window token.
                detailSettingMenuHandler.showDetailPage();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(cameraSsid
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                detailSettingMenuHandler.showSettingPage();

            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){

        super.onResume();
        // While userThumbnailBitmap is null the image is decoded from tempFile on every resume;
        // BitmapFactory.decodeFile returns null when the file is missing or undecodable, which
        // leaves the view empty.
        if(userThumbnailBitmap == null){
            userThumbnail.setImageBitmap( BitmapFactory.decodeFile(tempFile.getAbsolutePath()));
        }
    }


    private void modifySsid(){
        final String ssid = cameraSsid.getText().toString();
        // The prefix sent to the camera comes from the CubeApplication.IS_H264 flag, not from the
        // connected network used for the label in initData.
        if(CubeApplication.IS_H264){
            ssidPrefix = cubeApplication.getResources().getString(R.string.ID_New_PJ_Prefix);
        }else{
            ssidPrefix = cubeApplication. getResources().getString(R.string.ID_PJ_Prefix);
        }
        Log.d("dh", "setWifiSsid" + ssid);
        // The new SSID is prefix plus typed text, e.g. the chosen prefix followed by "kitchen".
        CameraAPI.getInstance().setWifiSsid(ssidPrefix+ssid, new Response.Listener<String>(){
            // Any reply counts as success: its text is not checked before the application stores
            // the new SSID. On error the stored SSID is kept, but the page still returns to the
            // detail view.
            public void onResponse(String msg) {
                Log.d("dh", "setWifiSsid" + msg);
                cubeApplication.setSsid(ssidPrefix+ssid);
                detailSettingMenuHandler.showDetailPage();
            }
        },new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                Log.d("dh", "setWifiSsid error" + arg0.getMessage());
                detailSettingMenuHandler.showDetailPage();
            }
        });

        // The keyboard is hidden right after sending, without waiting for the camera's reply.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(cameraSsid
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


}
