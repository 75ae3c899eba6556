package com.dorrevex.cube.view.cameraviews.detail;

/**
 * The callback interface for camera settings menu to update and interact with camera setting container
 */
public interface ICameraSettingMenu {
    /**
     * Change to camera setting menu page
     */
    void backToMenu();

    /**
     * Change to camera detail page and set page to show all UI components
     */
    void backToDetailPage();

    /**
     * Change to setting preference page
     */
    void showPreferencePage();

    /**
     * Change to privacy setting page
     */
    void showPrivacyPage();

    /**
     * Change to about setting page
     */
    void showAboutPage();

    /**
     * Show shop heads-up page
     */
    void showShopPage();

    /**
     * Show support heads-up page
     */
    void showSupportPage();
}
