/*
 * Carries out camera setting changes and the recent-files thumbnail strip for the detail page.
 * Each setter sends one CameraAPI request; only a reply of exactly "OK" writes the value into the
 * application's cached camera setting and updates the matching control on targetView. For
 * thumbnails, getRecentFileInfo first reads the total file count, then requests the newest files
 * (up to four), and getRecentThumbnail loads their thumbnails into four slots and stops the view's
 * progress indicator once they are drawn. Every result arrives through Volley or image-loader
 * callbacks, and the presenter keeps no state of its own between calls.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.api.argument.LightFrequency;
import com.dorrevex.cube.model.api.argument.LoopingVideo;
import com.dorrevex.cube.model.api.argument.TimestampEnable;
import com.dorrevex.cube.model.api.argument.VideoClipTime;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;
import com.dorrevex.cube.presenter.IPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraDetailPagePresenter implements IPresenter {

    /**
     * targetView receives every result; cubeApplication holds the cached camera setting that the
     * setters write on success.
     */
    private ICameraDetailPage targetView;
    private CubeApplication cubeApplication;


    public CameraDetailPagePresenter(ICameraDetailPage targetView, CubeApplication cubeApplication){
        this.targetView = targetView;
        this.cubeApplication = cubeApplication;
    }



    /**
     * Nothing is started or cancelled with the lifecycle, so requests already sent still call back
     * into targetView.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


    /**
     * Unlike the other setters, a non-"OK" reply or a network error here only logs; neither the
     * cache nor the view is touched.
     */
    public void setLightFreq(final LightFrequency lf){
        CameraAPI.getInstance().setLightFrequency(lf, new Response.Listener<String>(){
            public void onResponse(String res) {
                if(res.equals("OK")){
                    Log.d("dh", "setLightFreq ok");
                    cubeApplication.getCameraSetting().setLightFreqency(lf);
                    targetView.changeLightFreqOption(lf);
                }else{
                    Log.d("dh", "setLightFreq fail");
                }
            }
        },new Response.ErrorListener(){
           public void onErrorResponse(VolleyError arg0) {
                Log.d("dh", "setLightFreq error");
            }
        });
    }

    /**
     * On a non-"OK" reply or an error the cache is left alone and the view is told to refresh its
     * camera setting instead.
     */
    public void setVideoClip(final VideoClipTime vct){
        CameraAPI.getInstance().setVideoClipLength(vct, new Response.Listener<String>(){
            public void onResponse(String res) {
                if (res.equals("OK")) {
                    Log.d("dh", "setVideoClip");
                    cubeApplication.getCameraSetting().setVideoClipLength(vct);
                    targetView.changeClipVideoOption(vct);
                }else{
                    Log.d("dh", "setVideoClip fail");
                    targetView.updateCameraSetting();
                }
            }
        },new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                Log.d("dh", "setVideoClip error");
                targetView.updateCameraSetting();
            }
        });

    }

    public void setCycleRecording(final LoopingVideo lv){
        CameraAPI.getInstance().setCycleRecording(lv, new Response.Listener<String>(){
            public void onResponse(String res) {
                if (res.equals("OK")) {
                    Log.d("dh", "setCycleRecording ok");
                    cubeApplication.getCameraSetting().setLoopingVideo(lv);
                    targetView.changeCycleRecording(lv);
                }else{
                    Log.d("dh", "setCycleRecording fail");
                    targetView.updateCameraSetting();
                }
            }
        },new Response.ErrorListener() {
            public void onErrorResponse(VolleyError arg0) {
                Log.d("dh", "setCycleRecording error");
                targetView.updateCameraSetting();
            }
        });


    }

    /**
     * Same pattern as setVideoClip, except the view changes before the cache is written.
     */
    public void setTimestamp(final TimestampEnable timestampEnable){
        CameraAPI.getInstance().setTimestampEnable(timestampEnable,new Response.Listener<String>() {
            public void onResponse(String res) {
                Log.d("dh", "setTimestamp:" + res);
                if (res.equals("OK")) {
                    targetView.changeTimestamp(timestampEnable);
                    cubeApplication.getCameraSetting().setTimestampEnable(timestampEnable);
                }else{
                    Log.d("dh", "setTimestamp error");
                    targetView.updateCameraSetting();
                }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError arg0) {
                Log.d("dh", "setTimestamp error");
                targetView.updateCameraSetting();
            }
        });
    }

    /**
     * The cache stores the volume as text, so progress 7 is kept as "7" while the view gets the
     * int.
     */
    public void setBuzzerVolume(final int progress){
        CameraAPI.getInstance().setBuzzerVolume(progress, new Response.Listener<String>(){
            public void onResponse(String res) {
                Log.d("dh", "setBuzzerVolume:" + res);
                if (res.equals("OK")) {
                    cubeApplication.getCameraSetting().setBuzzerVolume(""+progress);
                    targetView.changeBuzzerVolume(progress);
                }else{
                    Log.d("dh", "setBuzzerVolume error");
                    targetView.updateCameraSetting();
                }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError arg0) {

                Log.d("dh", "setBuzzerVolume error");
                targetView.updateCameraSetting();
            }
        });
    }

    /**
     * All four slots are cleared first, so slots without a file stay empty after this call.
     */
    public void getRecentThumbnail(List<FileInfo> list){

        targetView.setThumbnailImage1(null);
        targetView.setThumbnailImage2(null);
        targetView.setThumbnailImage3(null);
        targetView.setThumbnailImage4(null);

        final int size = list.size();
        Log.d("dh", "getRecentThumbnail list:" + size);
        // An empty list only stops the progress; the cleared slots remain.
        if(size == 0){
            targetView.stopProgress();
        }else{

            // Files are taken from the end of the list backwards, newest first if the list runs
            // oldest to newest: for [a, b, c, d, e] the queue is [e, d, c, b], so slot 1 shows e
            // and a is dropped. At most four are queued.
            final ArrayList<FileInfo> queryList = new ArrayList<FileInfo>();
            if(size >= 1){
                queryList.add(  list.get(size - 1) );
            }

            if(size >= 2){
                queryList.add(  list.get(size - 2 ) );
            }
            if(size >= 3){
                queryList.add(  list.get( size - 3 ) );
            }
            if(size >= 4){
                queryList.add(  list.get(size - 4 ) );
            }
            // Every completed load redraws all queued slots, not only the one that finished. The
            // progress stops when count reaches the number of queued files, or at once on any
            // failure or cancellation.
            CameraAPI.getInstance().getThumbnailByCache(queryList, new ImageLoadingListener(){
                // One listener is made per call, so count tallies the completions of this batch
                // only.
                int count = 0;
                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                    targetView.stopProgress();
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {

                    Log.d("dh", "getThumbnailByCache onLoadingComplete!");
                    count++;
                    if(queryList.size() >= 1) {
                        targetView.setThumbnailImage1(queryList.get(0));
                    }
                    if(queryList.size() >= 2) {
                        targetView.setThumbnailImage2(queryList.get(1));
                    }
                    if(queryList.size() >= 3) {
                        targetView.setThumbnailImage3(queryList.get(2));
                    }
                    if(queryList.size() >= 4) {
                        targetView.setThumbnailImage4(queryList.get(3));
                    }
                    if(count == queryList.size()) {
                        targetView.stopProgress();
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                    targetView.stopProgress();
                }
            });
        }
    }


    public void getRecentFileInfo() {

        Log.d("dh", " CameraDetail getLastOneFileInfo Ready!");
        // Asks the camera for the single key Camera.Total.File.Number; its value drives the file
        // request below.
        ArrayList<String> list = new ArrayList<String>();
        list.add("Camera.Total.File.Number");
        CameraAPI.getInstance().getCameraInfo(list,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        String amountString = response.get("Camera.Total.File.Number");
                        Log.d("dh", " CameraDetail getLastOneFileInfo amountString:" + amountString);
                        // A missing or empty count ends here with no view update, so the progress
                        // keeps running.
                        if (amountString != null && !amountString.equals("")) {


                            final int amount = Integer.parseInt(amountString);

                            if (amount > 0) {
                                targetView.setThumbnailBlockVisibility(true);
                                int lastCount = 0;

                                // lastCount is min(amount, 4): amount 10 gives 4, amount 2 gives
                                // 2.
                                if (amount >= 4) {
                                    lastCount = 4;
                                } else if (amount >= 3) {
                                    lastCount = 3;
                                } else if (amount >= 2) {
                                    lastCount = 2;
                                } else if (amount >= 1) {
                                    lastCount = 1;
                                }

                                Log.d("dh", " CameraDetail getLastOneFileInfo lastCount:" + lastCount + ",amount:" + amount);
                                // Passes amount - lastCount and lastCount, so for 10 files the
                                // request carries 6 and 4, aiming at the newest four entries.
                                CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - lastCount, lastCount,
                                        new Response.Listener<FileInfoResponse>() {
                                            @Override
                                            public void onResponse(FileInfoResponse response) {
                                                // A null response or null list triggers nothing; an
                                                // empty list hides the thumbnail block and stops
                                                // progress.
                                                if (response != null && response.getFileList() != null) {
                                                    if (response.getFileList().size() > 0) {
                                                        Log.d("dh", "getMostRecentFileInfo ok:");
                                                        //just for get 4 photos
                                                        getRecentThumbnail(response.getFileList());
                                                    } else {
                                                        targetView.setThumbnailBlockVisibility(false);
                                                        targetView.stopProgress();
                                                    }
                                                }
                                            }
                                        }, new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Log.d("dh", " CameraDetail getLastOneFileInfo fail:" + error.getMessage());
                                                targetView.stopProgress();
                                            }

                                        });
                            } else if (amount == 0) {
                                cubeApplication.clearLastOneFile();
                                targetView.setThumbnailBlockVisibility(false);
                                targetView.stopProgress();
                            } else {
                                targetView.stopProgress();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh", " CameraDetail getLastOneFileInfo error:" + error.getMessage());
                        targetView.stopProgress();
                    }

                });
    }
}
