/*
 * Hosts the camera settings screen: a child container that swaps between the settings menu and its
 * subpages, plus a heads-up alert overlay. The menu page and each subpage are built with this
 * fragment as their callback, and backToMenu puts the menu back. Shop and support are gated. The
 * menu call only shows the alert and stores the requested page in pageType. The continue button
 * later reads that field to open the matching page, while cancel just hides the alert. Before each
 * subpage is shown, the outer handler is told the main page is SubSetting.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.NetworkSettingHandler;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;
import com.dorrevex.cube.view.cameraviews.setting.About;
import com.dorrevex.cube.view.cameraviews.setting.Preferences;
import com.dorrevex.cube.view.cameraviews.setting.Privacy;
import com.dorrevex.cube.view.cameraviews.setting.Shop;
import com.dorrevex.cube.view.cameraviews.setting.Support;

/**
 * The container of camera settings page including menu page and submenu page
 */
public class CameraSettingContainer extends Fragment implements ICameraSettingMenu {

    /**
     * Outer screen callback. It receives setPage(SubSetting) before every subpage switch and
     * showDetailPage when leaving. The no-argument constructor leaves it null.
     */
    private IDetailSettingMenuHandler detailSettingMenuHandler;

    private Headline continueBtn;
    private Headline cancelBtn;
    private LinearLayout alert;

    private enum PageType {
        ShopPage, SupportPage
    }

    ;
    /**
     * Set by showShopPage or showSupportPage and read only by the continue listener. It starts as
     * ShopPage, and cancel leaves it unchanged. That is harmless, because every later show call
     * overwrites it before the alert can be confirmed.
     */
    private PageType pageType = PageType.ShopPage; // Which type of heads-up page will be shown

    public CameraSettingContainer() {
        // Lets the framework instantiate the fragment without a handler.
        this(null);
    }

    /**
     * Constructor
     *
     * @param detailSettingMenuHandler The IDetailSettingMenuHandler callback interface
     */
    public CameraSettingContainer(IDetailSettingMenuHandler detailSettingMenuHandler) {
        this.detailSettingMenuHandler = detailSettingMenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_camera_setting_container, container, false);

        continueBtn = (Headline) rootView.findViewById(R.id.continue_btn);
        cancelBtn = (Headline) rootView.findViewById(R.id.cancel_btn);
        alert = (LinearLayout) rootView.findViewById(R.id.heads_up_alert);

        // Runs on every view creation, so each rebuild resets the child container to a fresh menu
        // page. The three views must be found first because setListener dereferences them.
        initData();
        setListener();

        return rootView;
    }

    /**
     * To initialize the page.
     */
    private void initData() {
        // Show settings menu page
        FragmentManager fragmentManager = getChildFragmentManager();
        // replace removes whatever child is in the container, so only one page shows at a time.
        // Passing this makes the container the menu's ICameraSettingMenu.
        fragmentManager.beginTransaction().replace(R.id.camera_setting_container, new CameraSettingPage(this)).commit();
    }

    /**
     * To set related listeners.
     */
    private void setListener() {
        // Cancel button in heads-up page
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide heads-up page
                alert.setVisibility(View.GONE);
            }
        });

        // Confirmation button in heads-up page
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show corresponding page
                if (pageType == PageType.ShopPage) {
                    // Set main page
                    detailSettingMenuHandler.setPage(MainContainerActivity.MainPage.SubSetting);

                    FragmentManager fragmentManager = getChildFragmentManager();
                    // Whichever branch runs, the alert is hidden afterwards. Because pageType has
                    // only two values, one of the branches always opens a page.
                    fragmentManager.beginTransaction().replace(R.id.camera_setting_container, new Shop(CameraSettingContainer.this)).commit();
                } else if (pageType == PageType.SupportPage) {
                    // Set main page
                    detailSettingMenuHandler.setPage(MainContainerActivity.MainPage.SubSetting);

                    Fragment supportFragment = new Support(CameraSettingContainer.this);
                    FragmentManager fragmentManager = getChildFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.camera_setting_container, supportFragment).commit();
                }

                // Hide heads-up page
                alert.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void backToMenu() {
        // Show settings menu page
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.camera_setting_container, new CameraSettingPage(this)).commit();

        // The network call's outcome only reaches the log. The menu has already been swapped in
        // above, whatever success or fail reports.
        NetworkSettingHandler.forceWifiNetwork(getActivity(), new NetworkSettingHandler.ProcessNetworkSettingListener() {
            @Override
            public void success() {
                Log.d("LiveStreamConnection", "  NetworkSettingHandler.forceWifiNetwork success");
            }

            @Override
            public void fail() {
                Log.d("LiveStreamConnection", "  NetworkSettingHandler.forceWifiNetwork fail");
            }
        });
    }

    @Override
    public void backToDetailPage() {
        detailSettingMenuHandler.showDetailPage();
    }

    @Override
    public void showPreferencePage() {
        // Set main page
        detailSettingMenuHandler.setPage(MainContainerActivity.MainPage.SubSetting);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Same pattern as privacy and about: mark SubSetting first, then replace the container
        // child, with no heads-up step in between.
        fragmentManager.beginTransaction().replace(R.id.camera_setting_container, new Preferences(this)).commit();
    }

    @Override
    public void showPrivacyPage() {
        // Set main page
        detailSettingMenuHandler.setPage(MainContainerActivity.MainPage.SubSetting);

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.camera_setting_container, new Privacy(this)).commit();
    }

    @Override
    public void showAboutPage() {
        // Set main page
        detailSettingMenuHandler.setPage(MainContainerActivity.MainPage.SubSetting);

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.camera_setting_container, new About(this)).commit();
    }

    /**
     * Unlike the other show methods, this only raises the alert. The shop page opens only if the
     * user then taps continue, which reads the ShopPage value stored here.
     */
    @Override
    public void showShopPage() {
        // Show heads-up page
        alert.setVisibility(View.VISIBLE);
        // Set the type to shop
        pageType = PageType.ShopPage;
    }

    /**
     * Same gate as shop; continue will open the support page instead.
     */
    @Override
    public void showSupportPage() {
        // Show heads-up page
        alert.setVisibility(View.VISIBLE);
        // Set the type to support
        pageType = PageType.SupportPage;
    }

}
