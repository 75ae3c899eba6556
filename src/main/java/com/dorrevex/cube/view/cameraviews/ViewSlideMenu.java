/*
 * Fragment holding four capture-mode buttons, for video, photo, slow motion and time-lapse. It
 * inflates a portrait or landscape layout into a FrameLayout that it owns, and on rotation it
 * swaps only that content. Each click is forwarded to an IViewFinderMenuHandler, which comes from
 * the constructor or, failing that, from a parent fragment in onAttach. setDefaultIcon marks one
 * button as pressed.
 */
package com.dorrevex.cube.view.cameraviews;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.FontManager;

import java.lang.reflect.Field;

public class ViewSlideMenu extends Fragment {
	private FrameLayout frameLayout;
	private IViewFinderMenuHandler menuHandler;
	private ImageView videoPanelButton, photoPanelButton;
	private ImageView slowMotionButton,timelapseButton;
	private String TAG = "ViewSlideMenu";
	
	/**
	 * This constructor leaves menuHandler null, so clicks work only if onAttach finds a parent
	 * fragment that implements the handler.
	 */
	public ViewSlideMenu() {
		Log.d(TAG, "constructor");
	}

	public ViewSlideMenu(IViewFinderMenuHandler menuHandler) {
		Log.d(TAG, "constructor");
		this.menuHandler = menuHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 Log.d(TAG, "onCreateView");
		// A wrapper owned by this fragment gives a fixed root view whose children can be replaced
		// when the orientation changes.
		frameLayout = new FrameLayout(getActivity());

		populateViewForOrientation(inflater, frameLayout, getActivity()
				.getResources().getConfiguration().orientation);

		return frameLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		// Android calls this only when the activity handles configuration changes itself rather
		// than being recreated. The layout is rebuilt in place, and getView() is the same
		// frameLayout returned from onCreateView.
		frameLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView(),
				newConfig.orientation);
	}

	private void populateViewForOrientation(LayoutInflater inflater,
			ViewGroup container, int orientation) {
		Log.d(TAG, "populateViewForOrientation, orientation:" + orientation);
		// Clears the previous layout before adding the one for the new orientation.
		container.removeAllViews();
		View subview;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			subview = inflater.inflate(R.layout.fragment_view_slide_menu_land,
					null);
		} else {
			subview = inflater.inflate(R.layout.fragment_view_slide_menu, null);
		}
		container.addView(subview);
		FontManager.changeFonts(container, getActivity());
		// Views are looked up and listeners attached again after every inflate, because the old
		// button fields point at views that were just removed.
		findViews(subview);
		setListener();
	}

	private void findViews(View root) {
		videoPanelButton = (ImageView) root.findViewById(R.id.video_button);
		photoPanelButton = (ImageView) root.findViewById(R.id.photo_button);
		slowMotionButton = (ImageView) root.findViewById(R.id.slow_motion_button);
		timelapseButton = (ImageView) root.findViewById(R.id.timelapse_button);
	}

	private void setListener() {
		videoPanelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuHandler.setVideoMode();
			}
		});

		photoPanelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuHandler.setPhotoMode();
			}
		});
				
		slowMotionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("dh","slowMotionButton.setOnClickListener:");
				menuHandler.setSlowMotionMode();
			}
		});
		timelapseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuHandler.setTimelapseMode();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A handler passed to the constructor takes priority. Otherwise the parent fragment is
		// used only if it implements the interface, and menuHandler can stay null.
		if (menuHandler == null && getParentFragment() instanceof IViewFinderMenuHandler) {
			menuHandler = (IViewFinderMenuHandler) getParentFragment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Requires the views from onCreateView, because it dereferences the button fields. All four
	 * buttons are reset to their normal icons first, so exactly one button looks pressed, or none
	 * for PANORAMICL.
	 */
	public void setDefaultIcon(IViewFinderMenuHandler.MenuDefault md){
		Log.d("dh","setDefaultIcon"+md);
		videoPanelButton.setImageResource(R.drawable.btn_video);
		photoPanelButton.setImageResource(R.drawable.btn_photo);
		slowMotionButton.setImageResource(R.drawable.btn_slow_motion);
		timelapseButton.setImageResource(R.drawable.btn_time_lapse);
		switch (md) {
		case VIDEO:
			videoPanelButton.setImageResource(R.drawable.btn_video_pressed);
			break;
		case PHOTO:
			photoPanelButton.setImageResource(R.drawable.btn_photo_pressed);
			break;
		case SLOW_MOTION:
			slowMotionButton.setImageResource(R.drawable.btn_slow_motion_pressed);
			break;
		case TIME_LAPSE:
			timelapseButton.setImageResource(R.drawable.btn_time_lapse_pressed);
			break;
		default:
			break;
		}
	
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// clear the support Fragment's child fragment manager via reflection
		try {
			// The field is looked up on Fragment.class, not on this subclass. If that class does
			// not declare the field, or it cannot be set, detaching throws a RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
