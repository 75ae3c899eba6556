/*
 * Drives the firmware upgrade screen through two polled phases. On view creation it copies the
 * bundled firmware asset to a temp file, passes that path to the camera, and polls upload progress
 * every 2.5 s, drawing the raw percentage halved onto the bar's first half. When upload completes
 * it stops polling and asks the camera to flash; on "OK" a second poller maps flash progress onto
 * 50–100, and success opens the success activity and finishes the host. Both pollers share one
 * Timer, one task field and errorCount, and failures swap this fragment for the retry fragment.
 */
package com.dorrevex.cube.view.firmware;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
import com.dorrevex.cube.UpdateSuccessActivity;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.api.CameraAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgradeProgressing  extends Fragment {
    private AnimationDrawable animationDrawable;
    private ProgressBar progressBar;
    private ImageView amBitmap;
    /**
     * Shared by both polling phases and null while none runs. stopTimer cancels and clears it, and
     * the start methods create a new one, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer progressingTimer;
    private TimerTask progressingTimerTask;
    CubeApplication cubeApplication;
    private String fwVersion;
    /**
     * Name of the file inside the "firmware" asset folder, and also the name of the temp copy.
     */
    private String fwFileName = "SD_CarDV.bin";
    /**
     * Counts failed polls. Above 10 it triggers retry, which is 11 misses, about 27.5 s at the 2.5
     * s period. The upload phase resets it on a non-empty value and the flash phase resets it on
     * any response.
     */
    private int errorCount = 0;
    private Dialog dialog;
    /**
     * Last mapped flash progress in the 50..100 range, read by the flash-phase error listener.
     */
    private int updateProgress = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_firmware_upgrade_progressing, container, false);
        cubeApplication = (CubeApplication) getActivity().getApplicationContext();
        progressBar = (ProgressBar) rootView.findViewById(R.id.upload_progressBar);
        amBitmap = (ImageView) rootView.findViewById(R.id.test_flash_btn);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) amBitmap.getDrawable();
        animationDrawable.start();
        String assetFilePath = "firmware" + File.separator + fwFileName;//File.separator为本地的分隔符"/"
        File tmpFile = new File(CubeApplication.FW_TMP_DIR, fwFileName);
        Log.d("dh", "tmpFilePath:" + tmpFile.getAbsolutePath());
        Log.d("dh", "assetFilePath:" + assetFilePath);
        // Returns null when the copy fails or the asset path is a directory; in that case no
        // upload request is sent and no polling starts.
        File targetFile = copyFilesAssets(assetFilePath,tmpFile);
        if(targetFile != null) {
            // The response is only logged. Progress is followed by the poller started right after,
            // without waiting for this reply.
            CameraAPI.getInstance().fwUpdate(tmpFile.getAbsolutePath(),new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("dh", "fwUpdate response:" + response);
                }
            });
            startUploadTimer();
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Each run asks for "Camera.FWUpload.Progress", first at once and then every 2500 ms. It
     * overwrites the task field, so stopTimer cancels only the latest task.
     */
    public void startUploadTimer(){
        Log.e("dh", "startUploadTimer:");
        progressingTimerTask = new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                list.add("Camera.FWUpload.Progress");
                CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        String progressString = response.get("Camera.FWUpload.Progress");

                        Log.e("dh", "progressString:" + progressString);
                        // A missing or empty value counts as a failed poll, the same as a request
                        // error.
                        if(progressString == null || progressString.equals("")){
                            errorCount ++;
                            if(errorCount > 10){
                                retry();
                            }
                        }else{
                            errorCount = 0;
                            try{
                                // Halving maps the upload onto the bar's first half, for example
                                // "37" gives 18 and "100" gives 50. Non-numeric text is caught
                                // below and leaves errorCount unchanged.
                                int progressStatus = Integer.parseInt(progressString)/2;
                                progressBar.setProgress(progressStatus);
                                if(progressStatus >= 50) {
                                    Log.e("dh", "progressingTimer:" + progressingTimer);
                                    // Polling stops before flashing starts so no more upload polls
                                    // fire. stopTimer nulls the Timer, so startUpdateTimer builds
                                    // a fresh one.
                                    stopTimer();
                                    fwFlash();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("dh", "FW_UPLOAD_PROGRESS error:" + error.getMessage());
                        errorCount ++;
                        if(errorCount > 10){
                            retry();
                        }
                    }
                });
            }
        };

        // After stopTimer this is null, so a new Timer is created; otherwise the live one is
        // reused.
        if(progressingTimer == null) {
            progressingTimer = new Timer();
        }

        progressingTimer.schedule(progressingTimerTask,0,2500);
    }

    public void startUpdateTimer(){
        Log.e("dh", "startUpdateTimer:");
        // Same pattern as the upload poller, but it reads "Camera.FWupdate.Progress" and fills the
        // second half of the bar.
        progressingTimerTask = new TimerTask() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                list.add("Camera.FWupdate.Progress");
                CameraAPI.getInstance().getCameraInfo(list, new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> response) {
                        String progressString = response.get("Camera.FWupdate.Progress");
                        Log.e("dh", "Update progressString:" + progressString);
                        errorCount = 0;
                        // These statuses carry no number yet, so the tick is ignored and polling
                        // continues.
                        if(progressString == null || progressString.equals("") || progressString.equals("idle") || progressString.equals("prepare") || progressString.equals("verify")){
                            // flashing has not produced a numeric progress yet, keep polling
                        }else if (progressString.equals("succeed")) {
                            stopTimer();
                            progressBar.setProgress(100);
                            showMessageDialog();
                        }  else if (progressString.equals("fail")) {
                            // A "fail" status stops polling and shows the retry screen at once,
                            // without waiting for errorCount.
                            retry();

                        } else{
                            try{
                                // Maps flash percentage onto 50..100, for example "60" gives 80
                                // and "96" gives 98. The latter reaches the threshold below, so
                                // the bar is set to 100 from a raw value of 96 upward.
                                int progressStatus = Integer.parseInt(progressString)/2+50;
                                updateProgress = progressStatus;
                                progressBar.setProgress(progressStatus);
                                if(progressStatus >= 98) {
                                    stopTimer();
                                    progressBar.setProgress(100);
                                    showMessageDialog();
                                }
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("dh", "startUpdate error:" + error.getMessage());

                        // The retry check runs before the completion check below.
                        errorCount ++;
                        if(errorCount > 10){
                            retry();
                        }
                        // Once the last mapped progress has passed 98, a failed poll is treated as
                        // a finished flash.
                        if(updateProgress > 98){
                            stopTimer();
                            progressBar.setProgress(100);
                            showMessageDialog();
                        }
                    }
                });
            }
        };

        if(progressingTimer == null) {
            progressingTimer = new Timer();
        }

        progressingTimer.schedule(progressingTimerTask,0,2500);
    }
    /**
     * Opens UpdateSuccessActivity and finishes the host. It does nothing when the fragment is
     * detached and getActivity() returns null.
     */
    private void showMessageDialog(){
        if(getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UpdateSuccessActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Asks the camera to start flashing. Only the exact reply "OK" starts the flash poller; any
     * other reply or a request error leads to retry.
     */
    private void fwFlash(){
        Log.d("dh","fwFlash");
        CameraAPI.getInstance().startToFlash(new Response.Listener<String>() {
            @Override
            public void onResponse(String msg) {
                Log.d("dh","startToFlash:"+msg);
                if(msg.equals("OK")){
                    startUpdateTimer();
                }else{
                    Log.d("dh","startToFlash fail:"+msg);
                    retry();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh","startToFlash fail:"+error);
                retry();
            }
        });
    }

    /**
     * Scans the "firmware" assets; the last name starting with "SD_" wins. The version is the
     * piece between the first and second underscore.
     */
    private void initFwInfo(){
        try {
            String[] fileNames = cubeApplication.getAssets().list("firmware");
            for(String name:fileNames){
                if(name.startsWith("SD_")){
                    fwFileName = name;
                    fwVersion = name.split("_")[1];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops polling first so no further ticks run, then replaces the content of upgrade_content
     * with FirmwareUpgradeRetry if the fragment is still attached.
     */
    private void retry(){
        Log.d("dh","retry !");
        stopTimer();
        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.upgrade_content, new FirmwareUpgradeRetry()).commit();
        }
    }

    /**
     * Can be called repeatedly. It cancels and clears both the timer and the task so the start
     * methods rebuild them. A task that is already running still finishes its current run.
     */
    private void stopTimer() {
        Log.d("dh","cancalTimer");
        if(progressingTimer != null){
            Log.d("dh"," cancal progressingTimer");
            progressingTimer.cancel();
            progressingTimer = null;
        }
        if(progressingTimerTask != null){
            Log.d("dh"," cancal progressingTimerTask");
            progressingTimerTask.cancel();
            progressingTimerTask = null;
        }
    }


    /**
     * AssetManager.list returns an empty array for a file path, so only a single-file asset is
     * copied. A directory path returns null. The asset is copied in 1 KB chunks, overwriting the
     * target, and any exception is logged and gives null.
     */
    public File copyFilesAssets(String assetsPath, File file) {
        try {
            String fileNames[] = cubeApplication.getAssets().list(assetsPath);//获取assets目录下的所有文件及目录名
            Log.d("dh","copyFilesFassets fileNames.length:"+fileNames.length);
            if(fileNames.length <=0) {
                InputStream is = cubeApplication.getAssets().open(assetsPath);
                FileOutputStream fos = new FileOutputStream(file);
                int byteCount = 0;
                byte[] buffer = new byte[1024];
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
                return file;
            }
        } catch (Exception e) {
            Log.d("dh","copyFilesFassets Exception:"+e.getMessage());
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops polling so timer ticks no longer query the camera once the fragment is gone.
        stopTimer();
        super.onDestroy();
    }
}
