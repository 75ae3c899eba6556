/*
 * Declares the resume and pause hooks a presenter exposes to its view's lifecycle.
 */
package com.dorrevex.cube.presenter;

public interface IPresenter {
    void onResume();

    void onPause();
}
