/*
 * Backs the camera list with WifiAP entries, rendering each as an ItemRowCameraAPList row labelled
 * with its SSID. The list starts empty and is swapped wholesale by setCameraAPList, after which
 * the caller must call notifyDataSetChanged, as CameraListActivity does.
 */
package com.dorrevex.cube.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Jalvotro.smartphone.pojo.WifiAP;
import com.Jalvotro.smartphone.util.Log;
import com.dorrevex.cube.item.ItemRowCameraAPList;

import java.util.ArrayList;
import java.util.List;

public class CameraListAdapter extends BaseAdapter {

    private String TAG = "CameraListAdapter";

    private LayoutInflater inflater;
    private Activity mActivity;

    /**
     * Held by reference, not copied: setCameraAPList stores the caller's list and getCameraAPList
     * hands it back, so outside edits change what getCount and getView see.
     */
    private List<WifiAP> mCameraAPList;
    /**
     * Holds only the row most recently built or reused by getView.
     */
    private ItemRowCameraAPList mItemRowCameraAPList;

    public CameraListAdapter(LayoutInflater inflater, Activity activity){
        Log.i(TAG, "CameraListAdapter activity:" + activity);
        this.inflater = inflater;
        mActivity = activity;
        mCameraAPList = new ArrayList<WifiAP>();
    }

    @Override
    public int getCount() {
        Log.i(TAG, "CameraListAdapter getCount mCameraAPList.size():" + mCameraAPList.size());
        return mCameraAPList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCameraAPList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so an id names a different network once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "CameraListAdapter getView position:" + position + " ,convertView:" + convertView +
                " ,mCameraAPList.size():" + mCameraAPList.size());

        // Reusing convertView relies on every view this adapter returns being an
        // ItemRowCameraAPList.
        if(convertView==null){
            mItemRowCameraAPList = new ItemRowCameraAPList(mActivity);
        }else{
            mItemRowCameraAPList = (ItemRowCameraAPList) convertView;
        }

        WifiAP cameraAP = mCameraAPList.get(position);
        Log.d(TAG, "CameraListAdapter getView position:" + position + "," + "convertView:" + convertView + "," +
                "cameraAP:" + cameraAP + "," + "mCameraAPList.size():" + mCameraAPList.size());

        // A null entry leaves whatever SSID a recycled row already shows.
        if(cameraAP!=null){
            String ssid = cameraAP.getSSID();
            mItemRowCameraAPList.setSSID(ssid);
        }
        return mItemRowCameraAPList;
    }

    public List<WifiAP> getCameraAPList() {
        return mCameraAPList;
    }

    public void setCameraAPList(List<WifiAP> mCameraAPList) {
        Log.d(TAG, "CameraListAdapter setCameraAPList mCameraAPList().size():" + mCameraAPList.size());
        this.mCameraAPList = mCameraAPList;
    }
}
