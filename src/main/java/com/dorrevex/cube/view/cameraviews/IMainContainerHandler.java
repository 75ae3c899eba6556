/*
 * Navigation calls for a two-page vertical pager: slide between pages, lock or unlock swiping, and
 * record which page is active.
 */
package com.dorrevex.cube.view.cameraviews;

public interface IMainContainerHandler {
	public void slideDown();
	public void slideUp();
	public void slideDisable();
	public void slideEnable();
	public void setPage(MainContainerActivity.MainPage mainpage);
}
