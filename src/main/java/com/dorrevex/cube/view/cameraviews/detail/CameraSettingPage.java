/*
 * Renders the camera settings menu. It inflates the menu layout, puts the application's SSID into
 * the disconnect text, and wires each menu row to an action. Back, preferences, support, shop and
 * about are forwarded to the ICameraSettingMenu callback, which swaps the pages. Logout and change
 * password start their own activities directly. The callback comes from the constructor, or, when
 * the system re-creates the page through the empty constructor, from the parent fragment or
 * activity. onCreateView must resolve it before any click arrives.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrevex.cube.ChangePasswordActivity;
import com.dorrevex.cube.LogoutActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.SmallParagraph;

/**
 * The page of camera settings menu
 */
public class CameraSettingPage extends Fragment {

    /**
     * The callback is set in the constructor, or looked up from the parent fragment or activity
     * when the system re-creates this page. Every in-app navigation from this menu goes through
     * it, except the two activity launches.
     */
    private ICameraSettingMenu cameraSettingMenu;

    /**
     * Filled in onCreateView before initData, which takes the SSID from it.
     */
    private CubeApplication cubeApplication;

    private ImageButton backDetailButton;
    private LinearLayout logoutButton;
    private LinearLayout preferencesButton;
    private LinearLayout changePasswordButton;
    private SmallParagraph disconnectText;
    private LinearLayout supportButton;
    private LinearLayout shopButton;
    private LinearLayout aboutButton;

    /**
     * Empty constructor used by the system when it re-creates the fragment
     */
    public CameraSettingPage() {
    }

    /**
     * Constructor
     *
     * @param cameraSettingMenu The ICameraSettingMenu callback interface
     */
    public CameraSettingPage(ICameraSettingMenu cameraSettingMenu) {
        this.cameraSettingMenu = cameraSettingMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_setting_page, container, false);

        // Casts the host's application object, so the app must run with CubeApplication as its
        // application class.
        cubeApplication = (CubeApplication) getActivity().getApplication();

        // Only filled in when no callback was passed in. The parent fragment wins over the
        // activity, and if neither implements the interface the field stays null.
        if (cameraSettingMenu == null) {
            if (getParentFragment() instanceof ICameraSettingMenu) {
                cameraSettingMenu = (ICameraSettingMenu) getParentFragment();
            } else if (getActivity() instanceof ICameraSettingMenu) {
                cameraSettingMenu = (ICameraSettingMenu) getActivity();
            }
        }

        backDetailButton = (ImageButton) rootView.findViewById(R.id.back_detail_button);
        logoutButton = (LinearLayout) rootView.findViewById(R.id.logout_button);
        disconnectText = (SmallParagraph) rootView.findViewById(R.id.disconnect_text);
        preferencesButton = (LinearLayout) rootView.findViewById(R.id.preferences_button);
        changePasswordButton = (LinearLayout) rootView.findViewById(R.id.change_password_button);
        supportButton = (LinearLayout) rootView.findViewById(R.id.support_button);
        shopButton = (LinearLayout) rootView.findViewById(R.id.shop_button);
        aboutButton = (LinearLayout) rootView.findViewById(R.id.about_button);

        // Each inflation reads the layout's text and swaps the literal [CAMERA NAME] for the SSID.
        // With an SSID of Cube01, "Disconnect [CAMERA NAME]" becomes "Disconnect Cube01". Text
        // without the token is left as is, and String.replace throws on a null SSID.
        initData();
        setListener();

        return rootView;
    }

    /**
     * To initialize the page.
     */
    private void initData() {
        // Get disconnect text
        String tmp = disconnectText.getText().toString();
        // Replace the camera name
        tmp = tmp.replace("[CAMERA NAME]", cubeApplication.getSsid());
        // Update text
        disconnectText.setText(tmp);
    }

    /**
     * To set related listeners.
     */
    private void setListener() {
        // Back detail button
        backDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraSettingMenu.backToDetailPage();
            }
        });

        // Log Out button
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout starts as a separate activity rather than going through the callback, so
                // the container's child page is left as it is.
                Intent intent = new Intent();
                intent.setClass(getActivity(), LogoutActivity.class);
                startActivity(intent);
            }
        });

        // Preferences button
        preferencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraSettingMenu.showPreferencePage();
            }
        });

        // Change password button
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Change password likewise bypasses the container and starts its own activity.
                intent.setClass(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // Support button
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support and shop only notify the container, which shows the heads-up alert and
                // opens the page only after confirmation.
                cameraSettingMenu.showSupportPage();
            }
        });

        // Shop button
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraSettingMenu.showShopPage();
            }
        });

        // About button
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraSettingMenu.showAboutPage();
            }
        });
    }

}
