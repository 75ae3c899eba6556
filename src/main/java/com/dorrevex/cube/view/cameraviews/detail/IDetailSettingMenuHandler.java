package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

/**
 * The callback interface for camera page to update and interact with detail page fragment even fragments nested
 */
public interface IDetailSettingMenuHandler {

    /**
     * Change to setting menu page and set page to hide typing panel and blocking panel
     */
    void showSettingPage();

    /**
     * Change to camera detail page and set page to show all UI components
     */
    void showDetailPage();

    /**
     * Change to edit mode, bottom bar will change to editing bar, video panel will change to off
     */
    void showEditPage();

    /**
     * Change to setting page
     */
    void backToSettingPage();

    /**
     * Set main page
     *
     * @param page Main page
     */
    void setPage(MainContainerActivity.MainPage page);
}
