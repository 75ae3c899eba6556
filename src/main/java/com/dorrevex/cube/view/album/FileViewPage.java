/*
 * Shows one album folder of camera files as a thumbnail grid and lets the user open, share, save
 * or delete them. The folder type given at construction picks which application file list fills
 * the grid and which title is shown, and thumbnails load through CameraAPI, with each finished
 * load refreshing the adapter. A long press switches on a select mode, and the positions the
 * adapter keeps as selected drive three actions: share (FileViewPagePresenter downloads the files
 * and reports back through showProgress), save (download into SAVEFILE_DIR) and delete (remove on
 * the camera, then from the list, then refresh the application's last-file record). Plain taps and
 * the back buttons either replace this fragment inside album_activity_content with the detail or
 * folder page, or finish the activity.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.DialogCreater;
import com.dorrevex.cube.model.FontManager;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.IDownloadTask;
import com.dorrevex.cube.model.api.IDownloadTaskListener;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

public class FileViewPage extends Fragment implements IFileViewPage{
    private String TAG = "FileViewPage";
    private CubeApplication application;
    private FileViewPagePresenter presenter;
    private GridView fileList;
    private ImageAdapter imageAdapter;
    private LinearLayout progressView;
    private ImageButton backViewFinderButton;
    private LinearLayout backButton;
    private ImageButton shareButton;
    private ImageButton saveBtn;
    private ImageButton deleteBtn;
    private ImageButton viewfinderBtn;
    /**
     * True while taps add grid positions to the adapter's selection instead of opening the detail
     * page. Only a long press or cancelSetectMode changes it.
     */
    private boolean isSelectMode = false;
    private LinearLayout loadingBar;
    private FolderType folderType;
    /**
     * Files of the current folder, taken from the application in initData. Selected grid positions
     * are used directly as indexes into this list.
     */
    private List<FileInfo> thumbs;
    private Headline folderName;
    private List<String> imagePaths;
    private ProgressBar progressBar;
    private AlbumContainerHandler albumContainerHandler;

    public FileViewPage() {
        this(null, null);
    }

    /**
     * The handler is never used here. It is only passed on to the detail and folder pages that
     * this fragment opens.
     */
    public FileViewPage(AlbumContainerHandler mAlbumContainerHandler,FolderType type){
        albumContainerHandler = mAlbumContainerHandler;
        folderType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_view_page, container, false);
        FontManager.changeFonts((ViewGroup) view, getActivity());
        application = (CubeApplication) getActivity().getApplication();
        Log.d(TAG,"onCreateView");
        fileList = (GridView)view.findViewById(R.id.file_list);
        backViewFinderButton = (ImageButton) view.findViewById(R.id.file_view_back_view_finder);
        backButton = (LinearLayout) view.findViewById(R.id.file_view_back);
        shareButton = (ImageButton) view.findViewById(R.id.file_view_share);
        progressView = (LinearLayout) view.findViewById(R.id.progress_view);
        loadingBar = (LinearLayout) view.findViewById(R.id.loadingBar);
        folderName = (Headline) view.findViewById(R.id.folder_name);
        deleteBtn = (ImageButton) view.findViewById(R.id.delete_button);
        saveBtn  = (ImageButton) view.findViewById(R.id.save_button);
        viewfinderBtn = (ImageButton)view.findViewById(R.id.viewfinder_Button);
        progressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
        // Runs after every view lookup, because initData writes to folderName and fileList.
        initData();
        setListener();
        // Seven columns in landscape and four otherwise. onConfigurationChanged applies the same
        // rule when a configuration change reaches this fragment.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            fileList.setNumColumns(7);
        }else{
            fileList.setNumColumns(4);
        }
        return view;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG,"onConfigurationChanged newConfig.orientation:"+newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Same rule as onCreateView, so the grid does not keep the column count of the previous
        // orientation.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            fileList.setNumColumns(7);
        }else{
            fileList.setNumColumns(4);
        }
    }

    private void initData(){
        // The presenter is created here, before setListener runs. The share actions and onDestroy
        // rely on it being set.
        presenter = new FileViewPagePresenter(getActivity(),this);
        // folderType must be non-null by now, because switching on a null enum throws
        // NullPointerException. The default branch falls back to the full file list and title.
        switch (folderType){
            case ALL_FILE:
                thumbs = application.getFileList();
                folderName.setText(R.string.Titles_3_3A_1_1);
                break;
            case VIDEO_FILE:
                thumbs = application.getVideoFileList();
                folderName.setText(R.string.Titles_3_3A_1_3);
                break;
            case CAMERA_FILE:
                thumbs = application.getPhotoFileList();
                folderName.setText(R.string.Titles_3_3A_1_2);
                break;
            case SLOW_MOTION:
                thumbs = application.getSlowMotionFileList();
                folderName.setText(R.string.Titles_3_3A_1_4);
                break;
            case TIMELAPSE_FILE:
                thumbs = application.getTimelapseFileList();
                folderName.setText(R.string.Titles_3_3A_1_6);
                break;
            default:
                thumbs = application.getFileList();
                folderName.setText(R.string.Titles_3_3A_1_1);
                break;
        }
        imageAdapter = new ImageAdapter(getActivity(),thumbs);
        fileList.setAdapter(imageAdapter);
        // Each completed thumbnail load hands thumbs to the adapter again and redraws the grid, so
        // N thumbnails can cause up to N redraws. Failed loads are only logged and leave the grid
        // as it is.
        CameraAPI.getInstance().getThumbnailByCache(thumbs, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Log.d("dh","lonLoadingFailed:"+failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageAdapter.setFileList(thumbs);
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }
    private void setListener(){
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In select mode a tap marks position i and makes sure delete and save are
                // visible. Outside it, the tap opens the detail page.
                if(isSelectMode){
                    imageAdapter.setSelected(i);
                    imageAdapter.notifyDataSetChanged();
                    deleteBtn.setVisibility(View.VISIBLE);
                    saveBtn.setVisibility(View.VISIBLE);
                }
                else{
                    deleteBtn.setVisibility(View.INVISIBLE);
                    saveBtn.setVisibility(View.INVISIBLE);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FileDetailViewPage fileDetailViewPagenew = new FileDetailViewPage(albumContainerHandler);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ITEM",(Serializable) thumbs.get(i));
                    bundle.putString("FOLDER_TYPE",folderType.getTag());
                    bundle.putInt("ITEM_INDEX",i);
                    fileDetailViewPagenew.setArguments(bundle);
                    // Uses replace without addToBackStack, so this grid fragment is removed and
                    // Back does not return to it through the fragment stack.
                    fragmentManager.beginTransaction().replace(R.id.album_activity_content, fileDetailViewPagenew).commit();
                }
            }
        });
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press toggles select mode. Leaving it clears every selection and hides
                // the buttons with GONE. Entering it selects the pressed item.
                if(isSelectMode){
                    deleteBtn.setVisibility(View.GONE);
                    saveBtn.setVisibility(View.GONE);
                    isSelectMode = false;
                    imageAdapter.clearAllSelected();
                    imageAdapter.notifyDataSetChanged();
                }else {
                    deleteBtn.setVisibility(View.VISIBLE);
                    saveBtn.setVisibility(View.VISIBLE);
                    isSelectMode = true;
                    imageAdapter.setSelected(i);
                    imageAdapter.notifyDataSetChanged();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same gesture.
                return true;
            }
        });
        backViewFinderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops pending thumbnail loads before the activity closes.
                CameraAPI.getInstance().stopAllThumbnailTask();
                getActivity().finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any running download before the folder page replaces this one.
                CameraAPI.getInstance().cancelDownloadTask();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.album_activity_content, new FolderViewPage(albumContainerHandler)).commit();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip-list set iterates positions in ascending order. Each position becomes
                // CameraAPI.IP_ADDRESS followed by that file's url, so selecting positions {1, 4}
                // yields two URLs in that order. An empty selection does nothing.
                ConcurrentSkipListSet<Integer> indexSet  = imageAdapter.getSelectedList();
                if(indexSet.size()!=0){
                    ArrayList<String> urlList = new ArrayList<>();
                    for(int position : indexSet){
                        String url  = CameraAPI.IP_ADDRESS+thumbs.get(position).getUrl();
                        urlList.add(url);
                    }
                    presenter.startDownloadTask(urlList);
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog only opens when something is selected, and the selection
                // is checked again once the user confirms.
                final ConcurrentSkipListSet<Integer> indexSet  = imageAdapter.getSelectedList();
                if(indexSet.size()!=0) {
                    DialogCreater.getInstance().createMessageDialog(getActivity(),
                            new DialogCreater.Listener() {
                                @Override
                                public void PositiveEvent() {
                                    if (indexSet.size() != 0) {
                                        loadingBar.setVisibility(View.VISIBLE);
                                        // Files are collected as objects before anything is
                                        // removed, so removing by object in the callback is not
                                        // thrown off by shifting positions. For example, with
                                        // positions 2 and 5 selected, the file that was at 5 is
                                        // still removed after the first removal moves it to 4.
                                        final ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
                                        for (int position : indexSet) {
                                            FileInfo fileInfo = thumbs.get(position);
                                            fileInfoList.add(fileInfo);
                                        }
                                        CameraAPI.getInstance().deleteFile(new Response.Listener<FileInfo>() {
                                            // Counts non-null responses. The last-file refresh
                                            // starts only when the count equals the number of
                                            // files sent, for example on the third response for
                                            // three files.
                                            int count = 0;
                                            @Override
                                            public void onResponse(FileInfo fileInfo) {
                                                Log.d("dh", "deleteFile ok");
                                                if (fileInfo != null) {
                                                    imageAdapter.clearAllSelected();
                                                    // List.remove(Object) drops the first element equal
                                                    // to the returned FileInfo.
                                                    thumbs.remove(fileInfo);
                                                    imageAdapter.notifyDataSetChanged();
                                                    count++;
                                                    if(count==fileInfoList.size())
                                                        updateThumbnailAfterDelete();

                                                } else {
                                                    // A null response hides the loading bar and is not
                                                    // counted.
                                                    loadingBar.setVisibility(View.GONE);
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                Log.d("dh", "deleteFile error:" + volleyError.getMessage());
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                        }, fileInfoList);


                                    }

                                }

                                @Override
                                public void NegativeEvent() {

                                }
                            }, getActivity().getResources().getString(R.string.ModalCopy_4_1B_1_1));
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCreater.getInstance().createMessageDialog(getActivity(),
                        new DialogCreater.Listener() {
                            @Override
                            public void PositiveEvent() {

                                // The selection is read when the user confirms, not when the
                                // dialog opens. With nothing selected, confirming does nothing.
                                final ConcurrentSkipListSet<Integer> indexSet  = imageAdapter.getSelectedList();
                                if(indexSet.size()!=0){
                                    final ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
                                    for(int position : indexSet){
                                        FileInfo fileInfo = thumbs.get(position);
                                        fileInfoList.add(fileInfo);
                                    }
                                    // progressView is the same view that showProgress toggles for
                                    // the share download.
                                    progressView.setVisibility(View.VISIBLE);
                                    CameraAPI.getInstance().getFile(getActivity(), new IDownloadTaskListener() {
                                        // Counts FINISH statuses across all files in this save
                                        // request.
                                        int count = 0;
                                        @Override
                                        public void update(IDownloadTask.DownloadStatus downloadStatus, int progress) {
                                            Log.d("dh", "download status:" + downloadStatus);
                                            if(downloadStatus == IDownloadTask.DownloadStatus.DOWNLOADING){
                                                // The bar shows the progress value of whichever
                                                // download reported last.
                                                progressBar.setProgress(progress);
                                            }
                                            else if(downloadStatus == IDownloadTask.DownloadStatus.FINISH){
                                                count++;
                                                Log.d("dh", "download count:" + count);
                                                // The success dialog needs one FINISH per file. A
                                                // FAIL only hides the progress view and is not
                                                // counted, so failures can never bring the count up
                                                // to the list size.
                                                if(count==fileInfoList.size()){
                                                    DialogCreater.getInstance().createMessageOkOnlyDialog(getActivity(),
                                                            new DialogCreater.Listener() {
                                                                @Override
                                                                public void PositiveEvent() {

                                                                }

                                                                @Override
                                                                public void NegativeEvent() {

                                                                }
                                                            }, "Download successfully");
                                                    progressView.setVisibility(View.GONE);
                                                }

                                            } else if(downloadStatus == IDownloadTask.DownloadStatus.FAIL){
                                                progressView.setVisibility(View.GONE);
                                            }
                                        }


                                    }, fileInfoList, CubeApplication.SAVEFILE_DIR);
                                }

                            }

                            @Override
                            public void NegativeEvent() {

                            }
                        },"Save to mobile?" );

            }
        });

        viewfinderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static handler can be null, so slideUp is skipped in that case and the
                // activity still finishes.
                if (MainContainerActivity.mainContainerHandler != null) {
                    MainContainerActivity.mainContainerHandler.slideUp();
                }

                getActivity().finish();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_view, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Builds the same URL list as the share button and hands it to the presenter.
        if (id == R.id.file_list_share) {
            ConcurrentSkipListSet<Integer> indexSet  = imageAdapter.getSelectedList();
            if(indexSet.size()!=0){
                ArrayList<String> urlList = new ArrayList<>();
                for(int position : indexSet){
                    String url  = CameraAPI.IP_ADDRESS+thumbs.get(position).getUrl();
                    urlList.add(url);
                }
                presenter.startDownloadTask(urlList);
            }
            // Returns true even when nothing is selected, so the menu item counts as handled.
            return true;
        }
        else  if(id == android.R.id.home){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.album_activity_content, new FolderViewPage(albumContainerHandler)).commit();
            return true;
        }
        else  if(id== R.id.file_back_viewfinder){
            getActivity().finish();
            return true;
        }
        // Any item not matched above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's download and any pending thumbnail loads when the fragment is
        // destroyed.
        presenter.stopDownloadTask();
        CameraAPI.getInstance().stopAllThumbnailTask();

    }
    /**
     * Does nothing when select mode is off. Otherwise it leaves select mode and clears every
     * selection.
     */
    public void cancelSetectMode(){
        if(isSelectMode){
            isSelectMode = false;
            imageAdapter.clearAllSelected();
            imageAdapter.notifyDataSetChanged();
        }
    }
    public boolean isSelectMode(){
        return isSelectMode;
    }

    @Override
    public void showProgress(boolean showOrHide) {
        if(showOrHide){
            progressView.setVisibility(View.VISIBLE);
        }
        else{
            progressView.setVisibility(View.GONE);
        }
    }
    /**
     * Asks the camera for its total file count and records one file entry as the application's
     * last file. Every path, including both error listeners, ends by hiding the loading bar that
     * the delete flow showed.
     */
    private void updateThumbnailAfterDelete(){
        ArrayList<String> list = new ArrayList<String>();
        list.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> infoMap) {
                final String amountString = infoMap.get("Camera.Total.File.Number");
                Log.d("dh","getLastOneFileInfo amountString:"+amountString);
                // A missing or empty count skips the file request and only hides the bar.
                if(amountString!=null&&!amountString.equals("")) {
                    int amount = Integer.parseInt(amountString);
                    if(amount>0) {
                        // The arguments are amount - 1 and 1, so a count of 12 sends 11 and 1. The
                        // first entry of the response is stored with setLastOneFile.
                        CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - 1, 1, new Response.Listener<FileInfoResponse>() {
                            @Override
                            public void onResponse(FileInfoResponse response) {
                                // An empty response list only hides the bar and leaves the stored
                                // last file unchanged.
                                if (response.getFileList().size() > 0) {
                                    Log.d("dh", "getLastOneFileInfo ok:");
                                    FileInfo fileInfo = response.getFileList().get(0);
                                    application.setLastOneFile(fileInfo);
                                    loadingBar.setVisibility(View.GONE);
                                }
                                else{
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.d("dh","getLastOneFileInfo fail:"+volleyError.getMessage());
                                loadingBar.setVisibility(View.GONE);
                            }
                        });
                    }
                    else if(amount==0){
                        application.clearLastOneFile();
                        loadingBar.setVisibility(View.GONE);
                    }
                    else {
                        loadingBar.setVisibility(View.GONE);
                    }
                }
                else {
                    loadingBar.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }


}
