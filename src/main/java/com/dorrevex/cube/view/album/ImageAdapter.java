/*
 * Fills a GridView with file tiles. Each tile is sized from the screen width and the grid's column
 * count, and tiles in the last row get extra height. A selection marker shows for positions held
 * in selectedPosSet, and a mode icon and thumbnail come from the FileInfo. Selection is stored by
 * grid position: setSelected toggles one position, clearAllSelected empties the set, and
 * getSelectedList returns the set itself. getView casts its parent to GridView, so the adapter
 * works only in a GridView.
 */
package com.dorrevex.cube.view.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.pojo.FileInfo;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfo> fileList;
	/**
	 * Overwritten on every getView call, so it holds only the most recently built tile's
	 * container.
	 */
	private ViewGroup layout;
	/**
	 * Holds grid positions, not files, kept in ascending order by the skip-list set.
	 */
	private ConcurrentSkipListSet<Integer> selectedPosSet;

	public ImageAdapter(Context context, List<FileInfo> fileList) {
		this.context = context;
		this.fileList = fileList;
		selectedPosSet = new ConcurrentSkipListSet<Integer>();
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new tile is inflated on every call; convertView is not reused.
		View rowview = inflater.inflate(R.layout.item_file_list_row, parent, false);
		layout = (ViewGroup) rowview.findViewById(R.id.relativeL);
		ImageView iv = (ImageView) rowview.findViewById(R.id.iv_thumbnail);
		LinearLayout ll = (LinearLayout) rowview.findViewById(R.id.video_icon);
		ImageView iv_playBackIcon = (ImageView) rowview.findViewById(R.id.playbackIcon);
		LinearLayout endOffsetLayout = (LinearLayout) rowview.findViewById(R.id.end_offset);
		RelativeLayout selectedIcon = (RelativeLayout)rowview.findViewById(R.id.selected_icon);
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    
		float dd = dm.density;
		// A 1dp gap is allowed between neighbouring columns.
		float space = 1 * dd;
	    float width = dm.widthPixels;
	    // Example: 1080px wide, density 3, 3 columns gives space 3, width 1080 - 2*3 = 1074 and
	    // newWidth 1074/3 = 358.
	    width = width - (((GridView) parent).getNumColumns() -1 ) * space;
	    int newWidth = (int)width/((GridView) parent).getNumColumns();
	    int col = ((GridView) parent).getNumColumns();

	    //compute is last row in raw view
	    int pos = position + 1;
	    BigDecimal vt = new BigDecimal(fileList.size());
	    BigDecimal hz = new BigDecimal(col);
	    BigDecimal pbd = new BigDecimal(pos);
	    
	    
	    // c1 is the total row count, ceil(size/col); c2 is this tile's 1-based row. With 10 files
	    // in 3 columns, c1 = 4, position 9 gives c2 = 4 (last row) and position 8 gives c2 = 3.
	    int c1 = vt.divide(hz, 0, BigDecimal.ROUND_CEILING).toBigInteger().intValue();
	    int c2 = pbd.divide(hz, 0, BigDecimal.ROUND_CEILING).toBigInteger().intValue();
	    	    
	    // 60dp in pixels, e.g. 180px at density 3.
	    int offset = (int)dpToPixel(context, 60);
	    Log.d("dh", "ImageAdapter c1:"+c1+ ",c2:"+c2);
	    // Last-row tiles are newWidth+offset tall with end_offset shown; all other tiles are
	    // square.
	    if(c2 >= c1)
	    {
	    	endOffsetLayout.setVisibility(View.VISIBLE);
		    layout.setLayoutParams(new AbsListView.LayoutParams(newWidth, newWidth+offset));
	    } else {
	    		endOffsetLayout.setVisibility(View.GONE);
			    layout.setLayoutParams(new AbsListView.LayoutParams(newWidth, newWidth));
	    }
		// The thumbnail view's id is set to the tile position.
		iv.setId(position);
	    boolean isExist = false;
	    // The marker is shown if the position is in the set and hidden otherwise, which also
	    // clears state left in the layout.
	    synchronized (selectedPosSet) {
			for (Integer tmp : selectedPosSet) {
				if (position == tmp) {
					selectedIcon.setVisibility(View.VISIBLE);
					isExist = true;
				}
			}

			if (!isExist) {
				selectedIcon.setVisibility(View.GONE);
			}
		}
		FileInfo info = fileList.get(position);

		Log.d("dh","ImageAdapter:"+position+ "url:"+info.getName());
		// JPEG files hide the video icon; otherwise the group's mode picks the icon, and an
		// unmatched mode keeps the layout's default icon.
		if (info.getFormat().equals(FileFormat.JPEG.getTag())) {
			ll.setVisibility(View.GONE);
			
		} else if (info.getGroup () != null && info.getGroup().getMode() != null){
			String mode = info.getGroup().getMode();
			if (mode.equals(CameraMode.VIDEO.getTag())){
				iv_playBackIcon.setImageResource(R.drawable.ico_file_video);
				
			} else if (mode.equals(CameraMode.SLOW_MOTION.getTag())){
				iv_playBackIcon.setImageResource(R.drawable.ico_file_slow_motion);
				
			} else if (mode.equals(CameraMode.TIMELAPSE.getTag())){
				iv_playBackIcon.setImageResource(R.drawable.ico_file_time_lapse);
			}
		}
		// Without a bitmap, the layout's default image stays.
		if(info.getThumbnail() != null)
		{
			iv.setImageBitmap(info.getThumbnail());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} 
		return rowview;
	}

	@Override
	public int getCount() {
		return this.fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}
	
	/**
	 * Toggles selection: a present position is removed and an absent one is added, so calling
	 * setSelected(4) twice leaves the set as it was; removing while iterating is allowed on this
	 * concurrent set.
	 */
	public void setSelected(Integer posisiton) {
		boolean isExist = false;
		synchronized (selectedPosSet) {
			for (Integer pos : selectedPosSet) {
				if (pos.equals(posisiton)) {
					selectedPosSet.remove(pos);
					isExist = true;
				}
			}
			
			if (!isExist) {
				selectedPosSet.add(posisiton);
			}
		}
	}
	
	public void clearAllSelected() {
		synchronized (selectedPosSet) {
			selectedPosSet.clear();
		}
	}
	
	public ConcurrentSkipListSet<Integer> getSelectedList() {
		// Returns the live set, not a copy, so callers see later toggles and can change the
		// selection directly.
		return this.selectedPosSet;
	}
	
	public void setFileList(List<FileInfo> fileList)
	{
		// Does not notify the grid or clear the selection; the caller must call
		// notifyDataSetChanged, and stored positions then refer to the new list.
		this.fileList = fileList;
	}
    /**
     * Converts dp to pixels using the current display metrics.
     */
    private float dpToPixel(Context context, int dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
        return px;
    }
}
