/*
 * Supplies one list row per entry in the folders list, showing a localized title, a file count
 * from the matching CubeApplication list and a thumbnail bitmap. The thumbnail comes from a map
 * keyed by folder type. The owner hands in the folders list and the thumbnails map by reference,
 * through the constructor, setFolders and setThumbnails. getView reads both on every call, so the
 * owner changes them and then calls notifyDataSetChanged to redraw the rows.
 */
package com.dorrevex.cube.view.album;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.pojo.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderListAdapter extends BaseAdapter{
	private CubeApplication cubeApplication;
	private LayoutInflater inflater;
	/**
	 * Maps a folder type to the FileInfo whose bitmap is that row's thumbnail; setThumbnails
	 * replaces the reference, so the owner's map is the one read here.
	 */
	private Map<FolderType, FileInfo> thumbnails = new HashMap<FolderType, FileInfo>();
	/**
	 * Row order follows this list: position n shows folders.get(n).
	 */
	private List<FolderType> folders = new ArrayList<FolderType>();;
    
    public FolderListAdapter(LayoutInflater inflater, CubeApplication cubeApplication, List<FolderType> folders){
        this.inflater = inflater;
        this.cubeApplication = cubeApplication;
        this.folders = folders;
        
        Log.d("dh" , "FolderListAdapter getCount:" +  this.folders.size());
    }
    
  	@Override
    public int getCount() {
        // The count is the number of folder types, not the number of files.
        return folders.size();
    }
    
    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }
    
    @Override
    public long getItemId(int position) {
    	return folders.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated with no parent on every call and convertView is not used, so
        // each row starts from the layout's defaults.
        View vi = inflater.inflate(R.layout.item_folder_list_row, null);
        TextView amountTv = (TextView) vi.findViewById(R.id.tv_amount);
        TextView folderName = (TextView) vi.findViewById(R.id.folder_name);
        ImageView folderThumbnal = (ImageView) vi.findViewById(R.id.folderThumbnal);
        folderThumbnal.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The switch picks the CubeApplication list that matches the folder type; NONE falls to
        // default and leaves the inflated row untouched.
        FolderType type = folders.get(position);
        switch(type) {
        	case ALL_FILE:
            	int allSize = this.cubeApplication.getFileList().size();
            	// When there are no files, the ALL_FILE row keeps its default image but still gets
            	// its title and "(0)".
            	if(allSize > 0)
            	{
            		String url = CameraAPI.IP_ADDRESS;
            		url += cubeApplication.getFileList().get(0).getUrl();
            		updateThumbnail( folderThumbnal, type);
            	}
            	Log.d("dh" , "FolderListAdapter allSize:" + allSize+",position:"+position);
        		folderName.setText(cubeApplication.getResources().getString(R.string.Titles_3_3A_1_1));
        		// The count is shown in parentheses, e.g. 12 files gives "(12)".
        		amountTv.setText("(" + allSize + ")");
        		break;
        	case VIDEO_FILE:
        		int size = this.cubeApplication.getVideoFileList().size();
        		String url = CameraAPI.IP_ADDRESS;
        		url += cubeApplication.getVideoFileList().get(0).getUrl();
        		updateThumbnail( folderThumbnal, type);

        		Log.d("dh" , "FolderListAdapter size:" + size+",position:"+position);
        		folderName.setText(cubeApplication.getResources().getString(R.string.Titles_3_3A_1_3));
        		amountTv.setText("(" + size + ")");
        		break;
        	case CAMERA_FILE:
        		int photoSize = this.cubeApplication.getPhotoFileList().size();
        		String photoUrl = CameraAPI.IP_ADDRESS;
        		photoUrl += cubeApplication.getPhotoFileList().get(0).getUrl();
        		updateThumbnail( folderThumbnal, type);

        		Log.d("dh" , "FolderListAdapter size:" + photoSize+",position:"+position);
        		folderName.setText(cubeApplication.getResources().getString(R.string.Titles_3_3A_1_2));
        		amountTv.setText("(" + photoSize + ")");
        		break;
        	case SLOW_MOTION:
        		int sizeSM = this.cubeApplication.getSlowMotionFileList().size();
        		String urlSM = CameraAPI.IP_ADDRESS;
        		urlSM += cubeApplication.getSlowMotionFileList().get(0).getUrl();
        		updateThumbnail( folderThumbnal, type);

        		Log.d("dh" , "FolderListAdapter size:" + sizeSM+",position:"+position);
        		folderName.setText(cubeApplication.getResources().getString(R.string.Titles_3_3A_1_4));
        		amountTv.setText("(" + cubeApplication.getSlowMotionFileList().size() + ")");
        		break;
        	case TIMELAPSE_FILE:
        		int sizeTL = this.cubeApplication.getTimelapseFileList().size();
        		String urlTL = CameraAPI.IP_ADDRESS;
        		urlTL += cubeApplication.getTimelapseFileList().get(0).getUrl();
        		updateThumbnail( folderThumbnal, type);
        		
        		Log.d("dh" , "FolderListAdapter size:" + sizeTL+",position:"+position);
        		folderName.setText(cubeApplication.getResources().getString(R.string.Titles_3_3A_1_6));
        		amountTv.setText("(" + cubeApplication.getTimelapseFileList().size() + ")");
        		break;
        	default:
        		break;
        }
        return vi;
    }

    private void updateThumbnail(ImageView imageView, FolderType type)
    {
    	if(thumbnails.get(type) != null)
    		imageView.setImageBitmap(thumbnails.get(type).getThumbnail());
    }

    public void setThumbnails(Map<FolderType, FileInfo> thumbnails)
    {
    	this.thumbnails = thumbnails;
    }
    
    public void setFolders(List<FolderType> folders)
    {
    	this.folders = folders;
    }
}
