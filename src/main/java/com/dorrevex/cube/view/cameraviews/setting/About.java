/*
 * Shows the about page with the installed package's versionName, read from the package manager
 * when the view is created. Its back button is routed to the settings menu given at construction.
 */
package com.dorrevex.cube.view.cameraviews.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrevex.cube.R;
import com.dorrevex.cube.view.cameraviews.detail.ICameraSettingMenu;

/**
 * About page with the app version. The back button hands control to the settings menu passed in.
 */
public class About extends Fragment {
	private ICameraSettingMenu cameraSettingMenu;
	private ImageButton backBtn;
	private TextView version;

	public About() {
		super();
	}

	public About(ICameraSettingMenu cameraSettingMenu) {
		super();
		this.cameraSettingMenu = cameraSettingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		version = (TextView) rootView.findViewById(R.id.about_version);
		try {
			// The app looks itself up by its own package name; if NameNotFoundException is thrown
			// anyway, the trace is printed and the field keeps its layout text.
			version.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		backBtn = (ImageButton) rootView.findViewById(R.id.about_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back is left to the menu; the fragment does not remove or pop itself.
				cameraSettingMenu.backToMenu();
			}
		});
		return rootView;
	}
}
