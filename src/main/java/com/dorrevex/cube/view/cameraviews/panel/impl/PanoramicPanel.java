/*
 * Fragment that shows the panoramic mode's control panel, a single menu button that asks the
 * view-finder menu handler to open the slide menu with the PANORAMICL default. The handler comes
 * from the constructor or, when none was given, from onAttach, which looks at the parent fragment
 * first and then at the host activity. onAttach runs before onCreateView, so the click listener
 * set there uses whichever handler was found.
 */
package com.dorrevex.cube.view.cameraviews.panel.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrevex.cube.R;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;

public class PanoramicPanel extends Fragment {

    private ImageView menuButton;
    private IViewFinderMenuHandler menuHandler;

    public PanoramicPanel(IViewFinderMenuHandler menuHandler) {
        this.menuHandler = menuHandler;
    }

    /**
     * Used by the fragment manager when it re-creates this fragment; the handler is then taken
     * from the parent fragment or the host activity in onAttach.
     */
    public PanoramicPanel() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_panoramic_panel,
                container, false);
        menuButton = (ImageView) rootView.findViewById(R.id.panoramic_panel_menu_button);
        initData();
        setListener();
        return rootView;
    }

    private void initData() {
    }

    private void setListener() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHandler.showSlideMenu(IViewFinderMenuHandler.MenuDefault.PANORAMICL);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only fills a missing handler, so one passed to the constructor wins. If neither the
        // parent fragment nor the activity implements the interface, it stays null.
        if (menuHandler == null) {
            if (getParentFragment() instanceof IViewFinderMenuHandler) {
                menuHandler = (IViewFinderMenuHandler) getParentFragment();
            } else if (activity instanceof IViewFinderMenuHandler) {
                menuHandler = (IViewFinderMenuHandler) activity;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
