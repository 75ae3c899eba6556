/*
 * Shows the privacy page from its layout and hands its back button to the settings menu given at
 * construction; the fragment does no navigation of its own.
 */
package com.dorrevex.cube.view.cameraviews.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorrevex.cube.R;
import com.dorrevex.cube.view.cameraviews.detail.ICameraSettingMenu;

/**
 * Privacy page. The back button hands control to the settings menu passed in.
 */
public class Privacy extends Fragment {
	private ICameraSettingMenu cameraSettingMenu;
	private ImageButton backBtn;

	public Privacy() {
		super();
	}

	public Privacy(ICameraSettingMenu cameraSettingMenu) {
		super();
		this.cameraSettingMenu = cameraSettingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment manager, not this method, adds the
		// view to the container.
		View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
		backBtn = (ImageButton) rootView.findViewById(R.id.privacy_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraSettingMenu.backToMenu();
			}
		});
		return rootView;
	}
}
