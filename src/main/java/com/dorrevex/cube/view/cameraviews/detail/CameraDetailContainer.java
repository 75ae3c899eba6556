/*
 * Hosts the camera detail screen and switches its content frame between child pages (detail,
 * settings menu, SSID edit), reporting each switch to the main container handler. The handler
 * comes from the constructor or, when absent, is looked up in onCreateView from the parent
 * fragment and then the activity. onCreateView must run first: it builds the detail page and
 * setting container and commits the detail page. The show methods then swap the child with replace
 * transactions, and updateUIStatus and setUserVisibleHint forward to whichever detail page is
 * current.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.pojo.CameraStatus;
import com.dorrevex.cube.view.cameraviews.IMainContainerHandler;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

public class CameraDetailContainer extends Fragment implements IDetailSettingMenuHandler{
    /**
     * Page count reported by DetailPagerAdapter.getCount, so the adapter serves positions 0
     * (detail) and 1 (settings).
     */
    private static final int NUM_PAGES = 2;

    private CubeApplication cubeApplication;
    private CameraDetailPage cameraDetailPage;
    private CameraSettingContainer cameraSettingContainer;

    private ImageButton slideUpButton;
    private FrameLayout content;

    private IMainContainerHandler mainContainerHandler;



    /**
     * Leaves mainContainerHandler null; onCreateView then fills it from the parent fragment or the
     * activity.
     */
    public CameraDetailContainer(){
        super();
    }

    public CameraDetailContainer(IMainContainerHandler mainContainerHandler){
        super();
        this.mainContainerHandler = mainContainerHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_camera_detail_container, container, false);
        content = (FrameLayout) rootView.findViewById(R.id.camera_detail_content);
        slideUpButton = (ImageButton) rootView.findViewById(R.id.slide_up_btn);
        // Parent fragment wins over activity. If neither implements IMainContainerHandler it stays
        // null, yet the slide-up click and every page switch call it, so one of the three sources
        // must supply it.
        if(mainContainerHandler == null){
            if(getParentFragment() instanceof IMainContainerHandler){
                mainContainerHandler = (IMainContainerHandler) getParentFragment();
            }else if(getActivity() instanceof IMainContainerHandler){
                mainContainerHandler = (IMainContainerHandler) getActivity();
            }
        }

        // Both steps need the views found above: initData commits into camera_detail_content and
        // setListener wires slideUpButton.
        initData();
        setListener();

        return rootView;
    }

    private void initData(){
        cubeApplication = (CubeApplication) getActivity().getApplication();

        // The setting container is built once per view and reused by showSettingPage and
        // backToSettingPage, so its menu state lasts across page switches.
        cameraDetailPage = new CameraDetailPage(this);
        cameraSettingContainer = new CameraSettingContainer(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.camera_detail_content, cameraDetailPage).commit();


    }

    private void setListener(){
        slideUpButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mainContainerHandler.slideUp();

            }

        });

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("dh", "isVisibleToUser:"+isVisibleToUser);
        // The page is null until onCreateView has run, since the hint can arrive before the view
        // exists.
        if(cameraDetailPage != null){
            cameraDetailPage.setUserVisibleHint(isVisibleToUser);
        }

    }

    public void updateUIStatus(CameraStatus cameraStatus) {
        // Reaches only the current detail page; showDetailPage swaps in a new instance, so this
        // follows whichever is current.
        if(cameraDetailPage != null) {
            cameraDetailPage.updateUIStatus(cameraStatus);
        }
    }

    @Override
    public void showSettingPage(){
       // The main container learns the page before the child is swapped.
       mainContainerHandler.setPage(MainContainerActivity.MainPage.Setting);
       FragmentManager fragmentManager = getChildFragmentManager();
       fragmentManager.beginTransaction().replace(R.id.camera_detail_content, cameraSettingContainer).commit();
    }

    @Override
    public void backToSettingPage(){
        // No transaction here: it asks the existing setting container to return to its menu, so it
        // relies on that container already being the shown child.
        mainContainerHandler.setPage(MainContainerActivity.MainPage.Setting);
        cameraSettingContainer.backToMenu();
    }

    @Override
    public void showDetailPage(){
        // A fresh detail page each time, stored in the field so later updateUIStatus and
        // visibility calls reach the one on screen.
        cameraDetailPage = new CameraDetailPage(this);
        mainContainerHandler.setPage(MainContainerActivity.MainPage.Detail);
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.camera_detail_content, cameraDetailPage).commit();
    }

    @Override
    public void showEditPage(){
        FragmentManager fragmentManager = getChildFragmentManager();
        // The edit page is not kept in a field, and setPage is not called, so the main container
        // keeps whatever page it last had.
        fragmentManager.beginTransaction().replace(R.id.camera_detail_content, new CameraEditPage(this)).commit();
    }

    @Override
    public void setPage(MainContainerActivity.MainPage mainPage){
        mainContainerHandler.setPage(mainPage);
    }


    /**
     * Positions 0 and 1 return the shared page fields, creating them on first use; any other
     * position gets a new, uncached detail page.
     */
    private class DetailPagerAdapter extends FragmentStatePagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            if(position == 0){
                if(cameraDetailPage == null){
                    cameraDetailPage = new CameraDetailPage(CameraDetailContainer.this);
                }
                f = cameraDetailPage;
            }else if(position == 1){
                if(cameraSettingContainer == null){
                    cameraSettingContainer = new CameraSettingContainer(CameraDetailContainer.this);
                }
                f = cameraSettingContainer;
            }else{
                f = new CameraDetailPage(CameraDetailContainer.this);
            }
            return f;

        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }
}
