/*
 * Fragment that lists album folders. When its view is created it holds only ALL_FILE, shows a
 * progress view and asks CubeApplication to refresh its file lists. On success or error,
 * updateFolderList appends a folder for each non-empty category, stores each category's first file
 * in a thumbnails map shared with the adapter, and requests those thumbnails from CameraAPI,
 * redrawing as they load. Tapping a row swaps in a FileViewPage for that folder; the back controls
 * finish the activity.
 */
package com.dorrevex.cube.view.album;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.application.IFileListUpdateHandler;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderViewPage extends Fragment{
	private CubeApplication cubeApplication;
	private String TAG = "FolderViewPage";
	private ListView folderList;
	private FolderListAdapter folderListAdapter;
	private ImageButton backViewFinderButton;
	private ImageView backButton;
	private LinearLayout progressBarView;
	/**
	 * Shared by reference with the adapter, so a row's position is also the index the click
	 * listener uses to pick the folder.
	 */
	private List<FolderType> folders = new ArrayList<FolderType>();
	private AlbumContainerHandler albumContainerHandler;
	/**
	 * Shared by reference with the adapter through setThumbnails, so puts made here reach the rows
	 * on the next redraw.
	 */
	private Map<FolderType, FileInfo> thumbnails = new HashMap<FolderType, FileInfo>();
	/**
	 * Reset to 0 before each thumbnail batch and incremented once per completed load.
	 */
	private int thumbnailCount = 0;
	
	/**
	 * Keeps the handler that is later passed to each FileViewPage opened from this list.
	 */
	public FolderViewPage(AlbumContainerHandler albumContainerHandler){
		this.albumContainerHandler = albumContainerHandler;
	}

	/**
	 * Used by the system when it re-creates the fragment from saved state.
	 */
	public FolderViewPage(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View pageView = inflater.inflate(R.layout.fragment_folder_view_page, container, false);
	
		folderList = (ListView) pageView.findViewById(R.id.folder_list);
		progressBarView = (LinearLayout) pageView.findViewById(R.id.progressBarView);
		backViewFinderButton = (ImageButton) pageView.findViewById(R.id.folder_view_back_view_finder);
		backButton = (ImageView) pageView.findViewById(R.id.backBtn);
		cubeApplication = (CubeApplication)getActivity().getApplication();

		// ALL_FILE is added before any file list is loaded, so the list has one row while the
		// refresh runs.
		folders.add(FolderType.ALL_FILE);
        folderListAdapter = new FolderListAdapter(inflater, ( CubeApplication)getActivity().getApplication(), folders);
		
        folderList.setAdapter( folderListAdapter);
        folderListAdapter.setThumbnails(thumbnails);
        
    	// Stays visible until a thumbnail callback fires or there turn out to be no thumbnails to
    	// load.
    	progressBarView.setVisibility(View.VISIBLE);
		// Both outcomes rebuild the list, so after a failed refresh the folders come from whatever
		// lists CubeApplication already holds.
		cubeApplication.updateFileList(new IFileListUpdateHandler() {
			@Override
			public void onSuccessProcess() {
				updateFolderList();
			}

			@Override
			public void onErrorProcess() {
				updateFolderList();
			}
			
		});
		setListener();
		return pageView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged newConfig.orientation:"+newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
	
	private void updateFolderList()
	{
		// Collects the first file of each non-empty list for one thumbnail request; e.g. files,
		// photos and videos present gives 3 entries.
		ArrayList<FileInfo> thumbnailPath = new ArrayList<FileInfo>();

		if(cubeApplication.getFileList().size() > 0)
		{
			thumbnailPath.add(cubeApplication.getFileList().get(0));
			thumbnails.put(FolderType.ALL_FILE, cubeApplication.getFileList().get(0));
		} else {
			Log.d("dh", "updateFolderList clearLastOneFile");
			// With no files at all, ALL_FILE gets no thumbnail entry and the application's
			// clearLastOneFile is called.
			cubeApplication.clearLastOneFile();
		}
		
		// The order of these blocks sets the row order after ALL_FILE: photos, videos, slow
		// motion, then time-lapse.
		if(cubeApplication.getPhotoFileList().size() > 0)
		{
			thumbnailPath.add(cubeApplication.getPhotoFileList().get(0));
			thumbnails.put(FolderType.CAMERA_FILE, cubeApplication.getPhotoFileList().get(0));
			folders.add(FolderType.CAMERA_FILE);
		}
		if(cubeApplication.getVideoFileList().size() > 0)
		{
			thumbnailPath.add(cubeApplication.getVideoFileList().get(0));
			thumbnails.put(FolderType.VIDEO_FILE, cubeApplication.getVideoFileList().get(0));
			folders.add(FolderType.VIDEO_FILE);
		}
		if(cubeApplication.getSlowMotionFileList().size() > 0)
		{
			thumbnailPath.add(cubeApplication.getSlowMotionFileList().get(0));
			thumbnails.put(FolderType.SLOW_MOTION, cubeApplication.getSlowMotionFileList().get(0));
			folders.add(FolderType.SLOW_MOTION);
		}
		if(cubeApplication.getTimelapseFileList().size() > 0)
		{
			thumbnailPath.add(cubeApplication.getTimelapseFileList().get(0));
			thumbnails.put(FolderType.TIMELAPSE_FILE, cubeApplication.getTimelapseFileList().get(0));
			folders.add(FolderType.TIMELAPSE_FILE);
		}
		// Passes the same list the adapter already holds; notifyDataSetChanged makes the ListView
		// re-read its count and rows.
		folderListAdapter.setFolders(folders);
		folderListAdapter.notifyDataSetChanged();

		// With nothing to load, no loading callback will come, so the progress view is hidden
		// here.
		if(thumbnailPath.size() == 0)
		{
			progressBarView.setVisibility(View.GONE);
		} else {
			thumbnailCount = 0;
			// Every callback of this listener except onLoadingStarted hides the progress view.
			CameraAPI.getInstance().getThumbnailByCache(thumbnailPath, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Log.d("dh", "getThumbnailByCache onLoadingFailed:+"+imageUri);
					progressBarView.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Log.d("dh", "getThumbnailByCache onLoadingComplete:+"+imageUri);
					// loadedImage is not used; the rows redraw from the FileInfo bitmaps held in
					// the thumbnails map.
					folderListAdapter.setThumbnails(thumbnails);
					folderListAdapter.notifyDataSetChanged();
		    		thumbnailCount++;
		    		progressBarView.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBarView.setVisibility(View.GONE);
				}
			});
		}
	}
	private void setListener(){
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Valid because the adapter draws rows from this same list in the same order.
				FolderType folderSelected = folders.get(position);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The new page gets the handler and the chosen folder type and replaces the
				// contents of the album container.
				FileViewPage fileViewPage = new FileViewPage(albumContainerHandler, folderSelected);
				fm.beginTransaction()
					.replace(R.id.album_activity_content, fileViewPage).commit(); 
			}});
		backViewFinderButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // Finishes the activity, then asks the main container to slide up if its static
                // handler is set.
                getActivity().finish();
                if(MainContainerActivity.mainContainerHandler != null){
                   MainContainerActivity.mainContainerHandler.slideUp();
                }
			}});
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // Finishes only, with no slide-up.
                getActivity().finish();
			}});
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.floder_view_menu, menu);
    }
}
