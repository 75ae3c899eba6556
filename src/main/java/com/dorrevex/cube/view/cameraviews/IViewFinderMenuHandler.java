/*
 * Callbacks that the camera viewfinder's menu fragments use to reach their host. Through them the
 * host changes the capture mode, shows the slide menu, runs the delay-capture countdown and the
 * recording timer, starts and stops streaming, refreshes the last thumbnail and shows or hides
 * progress bars. stopStreaming reports its result through a TearDownHandler.
 */
package com.dorrevex.cube.view.cameraviews;

import com.dorrevex.cube.presenter.IPreview;

public interface IViewFinderMenuHandler {
	
	/**
	 * Chooses which slide-menu button is shown as pressed. ViewSlideMenu.setDefaultIcon has no
	 * pressed icon for PANORAMICL, so that value leaves all four buttons plain.
	 */
	public enum MenuDefault{
		VIDEO,PHOTO,PANORAMICL,SLOW_MOTION,TIME_LAPSE
	}
	/**
	 * 打开相册
	 */
	public void openAlbumPage();
	/**
	 * 设置视频模式
	 */
	public void setVideoMode();
	
	/**
	 * 设置照片模式
	 */
	public void setPhotoMode();
	
	
	/**
	 * 显示滑动菜单
	 */
	public void showSlideMenu(MenuDefault menuDefault);
	/**
	 * 模式延时选项
	 * @return
	 */
	public IPreview.DelayTimeOption getDelayTimeOption();
	/**
	 * 设置延时拍照数字
	 * @param delayCaptureCount
	 */
	public void setDelayCaptureCount(int delayCaptureCount);
	
	/**
	 * 停止延时拍照
	 */
	public void stopDelayCaptureCount();
	
	/**
	 * 开始录像计时
	 * @param videoLengthInSecond
	 */
	public void startRecordTimer(int videoLengthInSecond);
	/**
	 * 停止录像的Timer
	 */
	public void stopRecordTimer();
	
	/**
	 * 设置预览模式为全景模式
	 */
	public void setPanoramicMode();
	/**
	 * 设置预览模式为慢动作模式
	 */
	public void setSlowMotionMode();
	/**
	 * 设置预览模式为延时拍摄模式
	 */
	public void setTimelapseMode();
	/**
	 * 开始直播
	 */
	public void startStreaming();
	/**
	 * 停止直播
	 */
	public void stopStreaming(TearDownHandler tearDownHandler);
	/**
	 * 更新最后一张缩略图
	 */
	public void updateLastOneThumbnail();
	/**
	 * 显示全屏进度条
	 */
	public void showBlackBgProgress();
	/**
	 * 显示进度条
	 */
	public void showProgress();
	/**
	 * 关闭进度条
	 */
	public void closeProgress();
	

}
