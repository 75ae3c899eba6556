package com.dorrevex.cube.view.cameraviews.panel.impl;

/**
 * Errors a panel passes to showError; each one opens its own alert screen.
 */
public enum PanelErrorType {
    /*
    * SD 卡满
    * */
    CARD_FULL,

    /**
     * 网络错误，session 无效
     */
    SESSION_INVALID
}
