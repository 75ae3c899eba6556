/*
 * Hosts the album screens by swapping a fragment inside album_activity_content. On creation it
 * reads the requested page from the intent and shows either a file detail page or the folder view.
 * The hosted pages report the current page and folder type back through AlbumContainerHandler. The
 * back button then uses the fragment on screen and the stored folder type to choose where to go.
 * The camera keep-alive runs only while the activity is resumed.
 */
package com.dorrevex.cube.view.album;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.pojo.FileInfo;

import java.util.Iterator;
import java.util.List;

public class AlbumActivity extends FragmentActivity implements AlbumContainerHandler {
    private CubeApplication cubeApplication;
    /**
     * Changed only by initData or setPage. onBackPressed decides by fragment type and does not
     * read this field.
     */
    private AlbumPageType page = AlbumPageType.FOLDER;
    /**
     * Stays NONE until a hosted page calls setFolderType, and back navigation from a detail page
     * depends on it.
     */
    private FolderType folderType = FolderType.NONE;
    private String TAG = "AlbumActivity";
    private AlbumContainerHandler albumContainerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        cubeApplication = (CubeApplication) getApplication();
        // Stored so that the FileViewPage built in onBackPressed gets this activity as its host
        // callback.
        albumContainerHandler=this;
        findViews();
        initData();
        setListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    private void findViews() {
    }

    /**
     * The page is chosen from the ALBUM_PAGE_TYPE extra by comparing it with AlbumPageType tags.
     * Every page but the detail page, and no extras at all, show the folder view.
     */
    private void initData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = getIntent().getExtras();
        Log.e("dh","bundle:"+bundle);
        if (bundle != null) {
            String typeString = bundle.getString(AlbumConstant.ALBUM_PAGE_TYPE);
            Log.e("dh","typeString:"+typeString);
            if (typeString != null) {
                if (typeString.equals(AlbumPageType.FOLDER.getTag())) {
                    page = AlbumPageType.FOLDER;
                } else if (typeString.equals(AlbumPageType.FILE_LIST.getTag())) {
                    page = AlbumPageType.FILE_LIST;
                } else if (typeString.equals(AlbumPageType.FILE_DETAIL.getTag())) {
                    page = AlbumPageType.FILE_DETAIL;
                    FileInfo fileInfo = (FileInfo) bundle.getSerializable(AlbumConstant.ITEM);
                    String folderType = bundle.getString(AlbumConstant.FOLDER_TYPE);
                    int index=bundle.getInt(AlbumConstant.ITEM_INDEX);
                    FileDetailViewPage fileDetailViewPagenew = new FileDetailViewPage(this);
                    Bundle nextBundle = new Bundle();
                    nextBundle.putSerializable(AlbumConstant.ITEM, fileInfo);
                    nextBundle.putString(AlbumConstant.FOLDER_TYPE, folderType);
                    nextBundle.putInt(AlbumConstant.ITEM_INDEX, index);
                    fileDetailViewPagenew.setArguments(bundle);
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.album_activity_content, fileDetailViewPagenew)
                            .commit();
                }else{
                    page = AlbumPageType.FOLDER;
                }
            }
        }
        // A file detail page was already placed above, so the folder view is added in every other
        // case, including a missing bundle or a missing type string.
        if (page != AlbumPageType.FILE_DETAIL) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.album_activity_content, new FolderViewPage(this))
                    .commit();
        }
    }

    private void setListener() {
    }

    @Override
    public void setPage(AlbumPageType page) {
        this.page = page;
    }

    @Override
    public void setFolderType(FolderType folderType) {
        this.folderType = folderType;
    }



    /**
     * Returning true with no items inflated means the activity itself adds nothing to the options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startKeepAliveProcess in onResume, so the keep-alive runs only while the
        // activity is in the foreground.
        cubeApplication.stopKeepAliveProcess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cubeApplication.startKeepAliveProcess();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment;
        // Only the first fragment of a known type decides the action. For example, with
        // FileViewPage in select mode, the first back press leaves select mode, the second shows
        // the folder view, and the third closes the activity through the FolderViewPage branch.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for( Iterator<Fragment> it = list.iterator(); it.hasNext(); ) {
            fragment = it.next();
            if (fragment instanceof FileViewPage) {
                // Any running download is cancelled before leaving the file list, even when back
                // only leaves select mode.
                CameraAPI.getInstance().cancelDownloadTask();
                FileViewPage fileViewPage = (FileViewPage) fragment;
                if (fileViewPage.isSelectMode()) {
                    fileViewPage.cancelSetectMode();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.album_activity_content, new FolderViewPage(this))
                            .commit();
                }
                return;
            }else if(fragment instanceof FileDetailViewPage){
                CameraAPI.getInstance().cancelDownloadTask();
                // With no folder type reported, there is no file list to rebuild, so default back
                // handling runs.
                if(folderType==FolderType.NONE){
                    super.onBackPressed();
                    return;
                }
                FileDetailViewPage fileDetailViewPage=(FileDetailViewPage)fragment;
                // An index of -1 gets default back handling. Any other index rebuilds the file
                // list for the stored folder type.
                if(fileDetailViewPage.getIndex()==-1){
                    super.onBackPressed();
                }else{
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.album_activity_content, new FileViewPage(albumContainerHandler,folderType))
                            .commit();
                }
                return;
            }else if(fragment instanceof FolderViewPage){
                super.onBackPressed();
                return;
            }

        }
        // Reached when no fragment of a known type is found.
        super.onBackPressed();
    }
}
