/*
 * Host activity for a two-page vertical pager, with the camera detail and settings pages at
 * position 0 and the viewfinder at position 1. onCreate finds the views, picks the starting page
 * from preferences and recording state, sends the phone's clock to the camera and clears the
 * first-use flag. The activity tracks the visible page in the page field, through pager callbacks
 * and setPage calls from its child pages. onBackPressed uses that field to decide where Back goes.
 * The camera keep-alive runs only between onResume and onPause, and onDestroy logs out and resets
 * shared button state.
 */
package com.dorrevex.cube.view.cameraviews;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.SlowMotionCheckableImageButton;
import com.dorrevex.cube.model.TimelapseCheckableImageButton;
import com.dorrevex.cube.model.VideoCheckableImageButton;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.view.cameraviews.detail.CameraDetailContainer;
import com.dorrevex.cube.view.firstuse.HomeActivity;

import com.dorrevex.cube.model.VerticalViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainContainerActivity extends FragmentActivity implements IMainContainerHandler {
	/**
	 * Static handle to the most recently created instance, assigned in onCreate; it stays set
	 * after destroy.
	 */
	public static Activity instance;

	private static final int NUM_PAGES = 2;
	private String TAG = "MainContainerActivity";
	private VerticalViewPager pager;
	private CameraDetailContainer cameraDetailContainer;
	private ViewFinderPage viewFinderPage;
	private MainPage page = MainPage.ViewFinder;
	/**
	 * Static handler that child pages can reach without a reference to the activity; it points at
	 * the last instance whose onCreate ran.
	 */
	public static IMainContainerHandler mainContainerHandler;
	private CubeApplication cubeApplication;
	private LinearLayout showPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is in front, so the preview does not
		// blank out while the camera is in use.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// While a streaming URL is set, the screen is locked to portrait. The lock is lifted when
		// the viewfinder page is selected or the first-use overlay is dismissed.
		if (CubeApplication.RTMP_URL != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_main_container);
		instance = this;
		mainContainerHandler = this;
		findViews();
		initData();
		setListener();
	}

	private void findViews() {
		pager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
		showPage= (LinearLayout) findViewById(R.id.show_page);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void initData() {
		cubeApplication = (CubeApplication)getApplication();
		// The adapter receives this activity as the handler, so both pages navigate by calling
		// back into it.
		pager.setAdapter(new DirectionalPagerAdapter(getSupportFragmentManager(), this));
		int recordingTime = cubeApplication.getCameraStatus().getRecordTime();
		boolean detailDefault = cubeApplication.getPreferences().getBoolean("DETAIL_DEFAULT", false);
		Log.e("dh", "detailDefault :" + detailDefault);
		// The detail page opens first only when the user chose it as the default, nothing is
		// recording and no stream URL is set. For example, detailDefault true with recordTime 5
		// opens the viewfinder.
		if(detailDefault && recordingTime == 0){
			if(com.dorrevex.cube.application.CubeApplication.RTMP_URL == null){
				pager.setCurrentItem(0);
			}else {
				pager.setCurrentItem(1);
			}
		}else {		
			pager.setCurrentItem(1);
		}
		// FIRST_USE defaults to true when the key is missing, and it is written as false at the
		// end of this method, so the overlay appears only on the first launch.
		boolean isFirstUse = cubeApplication.getPreferences().getBoolean("FIRST_USE", true);
		Log.e("dh", "firstUse :" + isFirstUse);			
		if(isFirstUse){
			showPage.setVisibility(View.VISIBLE);
		}else{
			showPage.setVisibility(View.GONE);
		}
	
		// Date and time fields are separated by '$' in the string sent to the camera. The request
		// is asynchronous and its result is only logged, with no retry.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
		Date curDate = new Date(System.currentTimeMillis());
		String dateTime = formatter.format(curDate);
		CameraAPI.getInstance().setDateTime(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				if(response.equals("OK")){
					Log.e("dh","setDateTime :"+response);	
				}else{
					Log.e("dh","setDateTime fail:"+response);	
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("dh","setDateTime fail:"+error.getMessage());	
			}
		}, dateTime);
				
	    
		// commit writes synchronously on the UI thread. Because it runs after the visibility
		// check, the overlay still shows on the first launch.
		SharedPreferences.Editor editor = cubeApplication.getPreferences().edit();
		editor.putBoolean("FIRST_USE", false);
		editor.commit();
	}

	private void setListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageScrolled(int position,
					float positionOffset,
					int positionOffsetPixels) {

			}
			@Override
			public void onPageSelected(int position) {
				// Position 0 is the detail page and position 1 is the viewfinder, which matches
				// the adapter's getItem.
				if (position == 0) {
					Log.d("dh", "position:" + position);
					page = MainPage.Detail;
				} else if (position == 1) {
					Log.d("dh", "position:" + position);
					// Leaving the detail page releases any portrait lock that onCreate set for
					// streaming.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					page = MainPage.ViewFinder;
				}
			}
		});
		showPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPage.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		// Returning true consumes every touch, so the overlay blocks touches to views beneath it
		// while visible and hides itself when the finger lifts.
		showPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					showPage.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				return true;
			}
		});
	}
	@Override
	protected void onPause() {
		// Stops the keep-alive while in the background, paired with the start in onResume.
		super.onPause();		
		cubeApplication.stopKeepAliveProcess();
	}
	@Override
	protected void onResume() {
		super.onResume();	
		cubeApplication.startKeepAliveProcess();
	}

	/**
	 * The pager sets only ViewFinder and Detail. Setting and SubSetting arrive from child pages
	 * through setPage.
	 */
	public static enum MainPage {
		ViewFinder, Detail, Setting, SubSetting
	}

	@Override
	public void setPage(MainPage page) {
		this.page = page;
	}

	@Override
	public void onBackPressed() {
		Log.d("dh", "onBackPressed page:" + page);
		// On the viewfinder, Back returns to HomeActivity, clearing the activities above it, and
		// closes this screen. On the inner pages it steps back one level: detail to viewfinder,
		// settings to detail, and sub-setting to settings.
		if (page == MainPage.ViewFinder) {
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			super.onBackPressed();
		} else if (page == MainPage.Detail) {
			slideUp();
		} else if (page == MainPage.Setting) {
			cameraDetailContainer.showDetailPage();			
		}else if(page==MainPage.SubSetting){
			cameraDetailContainer.backToSettingPage();	  
		}
	}

	/**
	 * Hands out the two page fragments and caches them in the outer fields. Repeated getItem calls
	 * return the same instances, which lets onBackPressed reach cameraDetailContainer.
	 */
	private class DirectionalPagerAdapter extends FragmentPagerAdapter {
		private IMainContainerHandler mainContainerHandler;

		public DirectionalPagerAdapter(FragmentManager fm,IMainContainerHandler mainContainerHandler) {
			super(fm);
			this.mainContainerHandler=mainContainerHandler;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				if (cameraDetailContainer == null)
					cameraDetailContainer = new CameraDetailContainer(mainContainerHandler);
				return cameraDetailContainer;
			} else if (position == 1) {
				if (viewFinderPage == null)
					viewFinderPage = new ViewFinderPage(mainContainerHandler);
				return viewFinderPage;
			} else {
				if (viewFinderPage == null)
					viewFinderPage = new ViewFinderPage(mainContainerHandler);
				return viewFinderPage;
			}
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	public void slideDown() {
		pager.setCurrentItem(0);
		pager.invalidate();
	}

	@Override
	public void slideUp() {
		pager.setCurrentItem(1);
		pager.invalidate();
	}

	@Override
	protected void onDestroy() {
		 // The logout request is asynchronous and may finish after this activity is gone; its
		 // result is only logged.
		 CameraAPI.getInstance().logout(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				 Log.d("dh", "MainContainerActivity logout ok:");
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("dh", "MainContainerActivity logout fail:");		
				
			}
		});
		// These flags are static, so they are reset here to let the next instance start with no
		// mode button checked.
		TimelapseCheckableImageButton.mChecked=false;
	    VideoCheckableImageButton.mChecked=false;
	    SlowMotionCheckableImageButton.mChecked=false;
	
		cubeApplication.stopKeepAliveProcess();
		super.onDestroy();
	}

	@Override
	public void slideDisable() {
		// Locking stops the user from swiping between pages; slideEnable unlocks it.
		pager.setLock(true);
	}

	@Override
	public void slideEnable() {
		pager.setLock(false);
	}
}
