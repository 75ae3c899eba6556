/*
 * Shows one toggle tied to the boolean key "DETAIL_DEFAULT" in the application's shared
 * preferences, plus a back button. onCreateView reads the stored value to set the toggle's
 * starting state. Each click then writes the toggle's new state back and commits it. The back
 * button hands control to the ICameraSettingMenu given to the one-argument constructor.
 */
package com.dorrevex.cube.view.cameraviews.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.view.cameraviews.detail.ICameraSettingMenu;

public class Preferences extends Fragment {
	private ICameraSettingMenu cameraSettingMenu;
	private CubeApplication cubeApplication;
	private ToggleButton toggleBtn;
	private ImageButton backBtn;

	public Preferences() {
		super();
	}

	/**
	 * The menu callback kept here is the one the back button calls to return to the setting menu.
	 */
	public Preferences(ICameraSettingMenu cameraSettingMenu) {
		super();
		this.cameraSettingMenu = cameraSettingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_preferences,
				container, false);

		// The preferences come from the application object, so this toggle and any other reader of
		// CubeApplication.getPreferences() see the same stored key.
		cubeApplication = (CubeApplication) getActivity().getApplication();
		backBtn=(ImageButton)rootView.findViewById(R.id.preferences_back_button);
		toggleBtn = (ToggleButton) rootView
				.findViewById(R.id.set_detail_default_toggle_button);
		// When the key has never been written, the default false applies, so a first launch shows
		// the toggle off.
		boolean detailDefault = cubeApplication.getPreferences().getBoolean(
				"DETAIL_DEFAULT", false);
		Log.e("dh", "detailDefault :" + detailDefault);
		toggleBtn.setChecked(detailDefault);
		toggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = cubeApplication.getPreferences().edit();
				// A ToggleButton flips its checked state before its click listener runs, so
				// isChecked() here already gives the state the user just chose.
				if (toggleBtn.isChecked()) {
					editor.putBoolean("DETAIL_DEFAULT", true);
				} else {
					editor.putBoolean("DETAIL_DEFAULT", false);
				}
				// commit() writes synchronously on the UI thread before onClick returns, so the
				// new value is stored before the next read in onCreateView.
				editor.commit();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraSettingMenu.backToMenu();
			}
		});
		return rootView;
	}
}
