/*
 * Shows one connected camera's status and settings and sends the user's setting changes to the
 * camera through a presenter. onCreateView binds the views, then initData creates the presenter
 * and loads the saved user picture, then setListener wires every control to a presenter call.
 * onResume and setUserVisibleHint show the progress overlay, ask the application for a fresh
 * CameraStatus and push the application's cached CameraSetting into the controls. A successful
 * status updates the battery and SD readouts and asks the presenter for recent files. The
 * presenter calls back through the ICameraDetailPage methods (the change… setters,
 * setThumbnailImage1 to 4, startProgress and stopProgress).
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CameraStatusHandler;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.api.argument.LightFrequency;
import com.dorrevex.cube.model.api.argument.LoopingVideo;
import com.dorrevex.cube.model.api.argument.TimestampEnable;
import com.dorrevex.cube.model.api.argument.VideoClipTime;
import com.dorrevex.cube.model.pojo.CameraSetting;
import com.dorrevex.cube.model.pojo.CameraStatus;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.view.album.AlbumActivity;
import com.dorrevex.cube.view.album.AlbumPageType;
import com.dorrevex.cube.view.album.FolderType;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

public class CameraDetailPage extends Fragment implements ICameraDetailPage{

    /**
     * Decoded at a quarter of the file's size by loadUserThumbnail, and recycled in onResume
     * before a reload replaces it.
     */
    private Bitmap userThumbnailBitmap;
    /**
     * Path of userThumbnail.jpg inside the save directory, reassigned on every load.
     */
    private File tempFile;
    private ImageButton viewAllButton;
    private SmallParagraph lightFrequenceButton;
    private Spinner lightFrequenceSpin;
    private SmallParagraph videoClipButton;
    private Spinner videoClipSpin;
    private ToggleButton timestampToggleButton;
    private ToggleButton cycleRecordingToggleButton;
    private SeekBar volumeSeekBar;
    private ImageButton settingButton;
    /**
     * Holds the latest light-frequency popup; the option listeners dismiss whichever dialog this
     * field holds when they are clicked, so each click builds and stores a new one.
     */
    private Dialog dialog;
    private LinearLayout thumbnailBlock;
    /**
     * Progress overlay; setUserVisibleHint also treats a null value here as "views not created
     * yet".
     */
    private FrameLayout optionWindow;
    private CubeApplication cubeApplication;
    private CameraDetailPagePresenter presenter;
    private ImageView userThumbnail;
    private static boolean isUpdated = false;
    private ImageView photoThumbnail1;
    private ImageView photoThumbnail2;
    private ImageView photoThumbnail3;
    private ImageView photoThumbnail4;
    private ImageView wifiStatus;
    private ImageView batteryLevel;
    private Headline cameraName;
    private Headline cameraSsid;
    /**
     * Set when the user opens EditCameraInfoView from the picture; onResume reloads the picture
     * once and clears it.
     */
    private boolean isChangeUserThumbnail=false;
    private SmallParagraph sdRemaining;
    private ImageView lightFreqExplainBtn;
    private ImageView videoClipExplainBtn;
    private ImageView timestampExplainBtn;
    private ImageView cycleRecordingExplainBtn;
    private ImageView buzzerVolumeExplainBtn;
    /**
     * Makes the video-clip listener skip the next selection callback, so the Spinner's own initial
     * selection is not sent to the camera; onStart sets it back to true each time it rebuilds the
     * adapter.
     */
    private boolean isDisableSpinnerDefaultSelected=true;

    /**
     * Only the one-argument constructor sets this; the camera SSID and setting-button listeners
     * call it.
     */
    private IDetailSettingMenuHandler detailSettingMenuHandler;

    /**
     * Leaves detailSettingMenuHandler null.
     */
    public CameraDetailPage(){
    }

    public CameraDetailPage(IDetailSettingMenuHandler detailSettingMenuHandler){
        this.detailSettingMenuHandler =detailSettingMenuHandler;

    }




    /**
     * Every view must be bound before initData, which sets the picture on userThumbnail, and
     * before setListener, which attaches listeners to these fields; the presenter created in
     * initData is there before any listener can fire.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("dh", "MY onCreateView !!! :");
        View rootView = inflater.inflate(R.layout.fragment_camera_detail_page, container, false);
        viewAllButton = (ImageButton) rootView.findViewById(R.id.view_all_button);
        lightFrequenceButton = (SmallParagraph) rootView.findViewById(R.id.light_frquence_button);
        lightFrequenceSpin = (Spinner) rootView.findViewById(R.id.light_frequence_spin);
        videoClipButton = (SmallParagraph) rootView.findViewById(R.id.video_clip_button);
        videoClipSpin = (Spinner) rootView.findViewById(R.id.video_clip_spin);
        timestampToggleButton = (ToggleButton) rootView.findViewById(R.id.timestamp_toggle_button);
        cycleRecordingToggleButton = (ToggleButton) rootView.findViewById(R.id.cycle_recording_toggle_button);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volume_seekBar);
        settingButton = (ImageButton) rootView.findViewById(R.id.setting_button);
       optionWindow = (FrameLayout)rootView.findViewById(R.id.option_window);
        userThumbnail = (ImageView)rootView.findViewById(R.id.user_imageView);;
       photoThumbnail1 = (ImageView)rootView.findViewById(R.id.ImageView_thumbnail1);
       photoThumbnail2= (ImageView)rootView.findViewById(R.id.ImageView_thumbnail2);
       photoThumbnail3= (ImageView)rootView.findViewById(R.id.ImageView_thumbnail3);
       photoThumbnail4= (ImageView)rootView.findViewById(R.id.ImageView_thumbnail4);
        cameraSsid= (Headline)rootView.findViewById(R.id.camera_ssid);
      wifiStatus = (ImageView)rootView.findViewById(R.id.wifi_status);
       batteryLevel= (ImageView)rootView.findViewById(R.id.battery_level);
        sdRemaining= (SmallParagraph)rootView.findViewById(R.id.sd_remaining);
        cameraName = (Headline) rootView.findViewById(R.id.camera_name);
        thumbnailBlock=(LinearLayout)rootView.findViewById(R.id.thumbnail_block);
        lightFreqExplainBtn =  (ImageView)rootView.findViewById(R.id.lf_explain_btn);
        videoClipExplainBtn =  (ImageView)rootView.findViewById(R.id.vc_explain_btn);
        timestampExplainBtn =  (ImageView)rootView.findViewById(R.id.ts_explain_btn);
        cycleRecordingExplainBtn =  (ImageView)rootView.findViewById(R.id.cr_explain_btn);
        buzzerVolumeExplainBtn =  (ImageView)rootView.findViewById(R.id.bv_explain_btn);
        initData();
        setListener();

        return rootView;
    }

    /**
     * The video-clip adapter is rebuilt on every start with three labels whose positions 0, 1 and
     * 2 map to T_OFF, T_5MIN and T_15MIN here, in the listener and in changeClipVideoOption. The
     * guard flag is reset first so the selection that the new adapter produces is ignored.
     */
    @Override
    public void onStart(){
        super.onStart();
        Log.d("dh","MY onStart !!! :");

        isDisableSpinnerDefaultSelected=true;
        ArrayList<String> arrayVideoClip = new ArrayList<String>();
        arrayVideoClip.add(getString(R.string.ToggleLabels_3_4A_7_1));
        arrayVideoClip.add(getString(R.string.ToggleLabels_3_4A_7_2));
        arrayVideoClip.add(getString(R.string.ToggleLabels_3_4A_7_3));
        ArrayAdapter<CharSequence> adapterVideoClip = new ArrayAdapter(getActivity(), R.layout.my_spinner_item, arrayVideoClip);
        adapterVideoClip.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        videoClipSpin.setAdapter(adapterVideoClip);
    }

    /**
     * Runs from onCreateView, so getActivity is attached. It also creates the save directory if it
     * is missing, before the picture is read from it.
     */
    private void initData()
    {
        cubeApplication = ((CubeApplication)getActivity().getApplication());
        presenter = new CameraDetailPagePresenter(this,((CubeApplication)getActivity().getApplication()));
        String SAVEFILE_DIR = CubeApplication.SAVEFILE_DIR;
        File dir = new File(SAVEFILE_DIR);
        if(!dir.exists()){
            dir.mkdirs();
        }
        loadUserThumbnail(CubeApplication.SAVEFILE_DIR);
    }

    /**
     * A null status changes nothing. Battery buckets: up to 25 shows icon 0, 26 to 50 icon 1, 51
     * to 75 icon 2, 76 to 100 icon 3; above 100 leaves the icon as it was, and any negative value
     * falls into the first bucket.
     */
    public void updateUIStatus(CameraStatus cameraStatus){
        if(cameraStatus!=null){
            int batteryLevelValue=cameraStatus.getBatteryLevel();
            Log.d("dh","batteryLevelValue! :"+batteryLevelValue);
            if(batteryLevelValue<=25){
                batteryLevel.setImageResource(R.drawable.ico_battery_0);
            }else if(batteryLevelValue>25&&batteryLevelValue<=50){
                batteryLevel.setImageResource(R.drawable.ico_battery_1);
            }else if(batteryLevelValue>50&&batteryLevelValue<=75){
                batteryLevel.setImageResource(R.drawable.ico_battery_2);
            }else if(batteryLevelValue>75&&batteryLevelValue<=100){
                batteryLevel.setImageResource(R.drawable.ico_battery_3);
            }

            // The SD value is divided by 1000 and rounded half-up to one decimal, e.g. 7860 gives
            // 7.86 and shows "7.9GB". BigDecimal(double) uses the exact binary value, so a value
            // that looks like an exact half can round down.
            int sdRemainingValue=cameraStatus.getSdRemaining();
            double sdGigabytes=(sdRemainingValue/1000.0);
            double gbValue=new BigDecimal(sdGigabytes).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
            sdRemaining.setText(gbValue+"GB");
            Log.d("dh","getLastOneFileInfo updateUIStatus:");
            // Refreshing the recent thumbnails is tied to each successful status update; this
            // method does not hide the progress overlay itself.
            updateRecentThumbnail();
        }
    }

    private void setListener() {


        cameraSsid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the SSID opens the edit page through the handler that was passed to the
                // constructor.
                detailSettingMenuHandler.showEditPage();

            }
        });
        // Opens the album with no extras, unlike openFileDetail, which opens one file.
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AlbumActivity.class);
                startActivity(intent);
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailSettingMenuHandler.showSettingPage();

            }
        });

        // Builds a fresh untitled popup that holds the two frequency choices and sizes its window
        // to wrap its content.
        lightFrequenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.item_light_freq_option);
                int[] locations = new int[2];
                lightFrequenceButton.invalidate();
                lightFrequenceButton.getLocationOnScreen(locations);
                int x = locations[0];
                int y = locations[1];

                TextView f60HzBtn = (TextView) dialog.findViewById(R.id.f_60_hz);
                TextView f50HzBtn = (TextView) dialog.findViewById(R.id.f_50_hz);
                // Each choice sends its frequency to the presenter and then closes the popup; the
                // button label only changes when changeLightFreqOption is called.
                f60HzBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.setLightFreq(LightFrequency.F_60Hz);
                        dialog.dismiss();

                    }
                });
                f50HzBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        presenter.setLightFreq(LightFrequency.F_50Hz);
                        dialog.dismiss();

                    }
                });


                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                DisplayMetrics dm = new DisplayMetrics();
                dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;

                dialogWindow.setAttributes(lp);

                dialog.show();

            }
        });

        // Position 0 means 50 Hz and position 1 means 60 Hz. Unlike the video-clip Spinner there
        // is no guard, so every selection callback reaches the presenter.
        lightFrequenceSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position==0)
                {
                    presenter.setLightFreq(LightFrequency.F_50Hz);

                }else if(position==1)
                {
                    presenter.setLightFreq(LightFrequency.F_60Hz);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        videoClipSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The first callback after onStart is consumed here without a request; only later
                // selections set the clip length.
                if(isDisableSpinnerDefaultSelected)
                {
                    isDisableSpinnerDefaultSelected=false;
                }else
                {
                    Log.d("dh","MY videoClipSpin id:"+id+",position:"+position);
                    if(position==0)
                    {
                        presenter.setVideoClip(VideoClipTime.T_OFF);

                    }else if(position==1)
                    {
                        presenter.setVideoClip(VideoClipTime.T_5MIN);
                    }else if(position==2)
                    {
                        presenter.setVideoClip(VideoClipTime.T_15MIN);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Raising the flag before leaving makes onResume reload the picture that may have been
        // edited.
        userThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChangeUserThumbnail=true;
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditCameraInfoView.class);
                startActivity(intent);
            }
        });

        // isChecked is read after the click has flipped the state, so checked sends T_5MIN and
        // unchecked sends T_OFF. changeCycleRecording uses setChecked, which does not fire this
        // click listener, so showing the camera's value sends nothing back.
        cycleRecordingToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cycleRecordingToggleButton.isChecked())
                {
                    presenter.setCycleRecording(LoopingVideo.T_5MIN);
                }else
                {
                    presenter.setCycleRecording(LoopingVideo.T_OFF);
                }
            }
        });

        // Works like the cycle-recording toggle: the state after the click picks ON or OFF, and
        // changeTimestamp's setChecked does not trigger a request.
        timestampToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(timestampToggleButton.isChecked())
                {
                    presenter.setTimestamp(TimestampEnable.ON);
                }else
                {
                    presenter.setTimestamp(TimestampEnable.OFF);
                }
            }
        });
        // The volume is sent only when a drag ends, so one drag makes one request;
        // changeBuzzerVolume's setProgress does not reach onStopTrackingTouch.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.setBuzzerVolume(seekBar.getProgress());

            }
        });

        // Each of the five explain icons opens its own prompting activity with no extras.
        lightFreqExplainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LightFreqPromptingActivity.class);
               getActivity().startActivity(intent);
            }
        });
        videoClipExplainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), VideoClipPromptingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        timestampExplainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TimestampPromptingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        cycleRecordingExplainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CycleRecordingPromptingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        buzzerVolumeExplainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BuzzerVolumePromptingActivity.class);
                getActivity().startActivity(intent);
            }
        });

    }

      @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

    }

    /**
     * Runs after onStart, so the video-clip adapter exists before updateCameraSetting selects a
     * position in it.
     */
    @Override
    public void onResume(){
        super.onResume();
        Log.d("dh","CameraDetailPage onResume isChangeUserThumbnail:"+isChangeUserThumbnail);

        // The old bitmap is recycled before loadUserThumbnail replaces the field with a new one,
        // and System.gc only asks the runtime to collect.
        if(isChangeUserThumbnail) {
            isChangeUserThumbnail = false;

            if (userThumbnailBitmap != null) {
                userThumbnailBitmap.recycle();
                System.gc();
            }
            loadUserThumbnail(CubeApplication.SAVEFILE_DIR);
        }

        // The literal "[camera name]" in the current text is replaced by the SSID. After the first
        // replacement the placeholder is gone, so later resumes leave the name as it is even if
        // the SSID changes.
        String nameTmp=cameraName.getText().toString();
        nameTmp=nameTmp.replace("[camera name]",cubeApplication.getSsid());
        Log.d("dh","nameTmp :"+nameTmp);
        cameraName.setText(nameTmp);
        cameraSsid.setText(cubeApplication.getSsid());

        Log.d("dh","CameraDetailPage onResume:"+getUserVisibleHint());
        // The overlay stays until something calls stopProgress; the error callback below does so,
        // but the success path here only calls updateUIStatus.
        startProgress();

        cubeApplication.updateCameraStatus(new CameraStatusHandler() {
            public void onSuccessProcess(CameraStatus cameraStatus) {
                updateUIStatus(cameraStatus);
            }

            public void onErrorProcess(String msg) {
                Log.d("dh", "CameraDetailPage onResume error:" + msg);
                stopProgress();
            }
        });
        // The cached setting is applied at once without waiting for the status request.
        updateCameraSetting();
    }

    /**
     * inSampleSize 4 decodes every fourth pixel in each direction, e.g. a 2000x1500 file becomes
     * 500x375. A missing or unreadable file makes decodeFile return null, and the default cube
     * icon is shown.
     */
    private void loadUserThumbnail(String savefileDir) {
        tempFile = (new File(savefileDir, "userThumbnail.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        userThumbnailBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
        if(userThumbnailBitmap==null)
        {
            userThumbnail.setImageResource(R.drawable.ico_cube2_blue);
        }else {
            userThumbnail.setImageBitmap(userThumbnailBitmap);
        }
    }

    /**
     * A pager may call this before onCreateView, so it returns until the overlay and application
     * are set. After that it refreshes whether isVisibleToUser is true or false, in the same way
     * onResume does.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        Log.d("dh","detail setUserVisibleHint:"+isVisibleToUser);

        if(optionWindow==null||cubeApplication==null){
            return;
        }
        startProgress();

        cubeApplication.updateCameraStatus(new CameraStatusHandler() {
            public void onSuccessProcess(CameraStatus cameraStatus) {
                updateUIStatus(cameraStatus);
            }

            public void onErrorProcess(String msg) {
                Log.d("dh", "CameraDetailPage onResume error:" + msg);
                stopProgress();
            }
        });
        updateCameraSetting();
    }

    /**
     * Null is ignored; any value other than F_50Hz shows the 60 Hz label.
     */
    @Override
    public void changeLightFreqOption(LightFrequency lf) {
        if(lf!=null)
        {
            lightFrequenceButton.setText(lf==LightFrequency.F_50Hz ? R.string.f_50_hz : R.string.f_60_hz);
        }
    }

    /**
     * Skipped while the fragment is not attached; null or any value other than the three listed
     * leaves the Spinner unchanged.
     */
    @Override
    public void changeClipVideoOption(VideoClipTime vct){

        if(isAdded())
        {
            if(vct==VideoClipTime.T_OFF)
            {
                videoClipSpin.setSelection(0);
            }else if(vct==VideoClipTime.T_5MIN)
            {
                videoClipSpin.setSelection(1);

            }else if(vct==VideoClipTime.T_15MIN)
            {
                videoClipSpin.setSelection(2);

            }
        }
    }
    /**
     * Anything other than OFF, null included, checks the toggle.
     */
    @Override
    public void changeTimestamp(TimestampEnable timestampEnable){

        if(timestampEnable==TimestampEnable.OFF)
        {
            timestampToggleButton.setChecked(false);
        }else
        {
            timestampToggleButton.setChecked(true);

        }
    }
    /**
     * Anything other than T_OFF, null included, checks the toggle.
     */
    @Override
    public void changeCycleRecording(LoopingVideo lv){

        if(lv==LoopingVideo.T_OFF)
        {
            cycleRecordingToggleButton.setChecked(false);
        }else
        {
            cycleRecordingToggleButton.setChecked(true);

        }
    }

    /**
     * presenter is null until initData has run, and then the request is skipped.
     */
    public void updateRecentThumbnail() {
        if(presenter!=null) {
            presenter.getRecentFileInfo();
        }
    }

    @Override
    public void changeBuzzerVolume(int progress) {
        volumeSeekBar.setProgress(progress);
    }

    /**
     * A null entry hides the slot but keeps its space (INVISIBLE). Otherwise the thumbnail is
     * cropped to fill, and the click listener captures this fileInfo, so a later call replaces the
     * target.
     */
    @Override
    public void setThumbnailImage1(final FileInfo fileInfo) {

        if(fileInfo==null)
        {
           photoThumbnail1.setVisibility(View.INVISIBLE);
        }else {
            photoThumbnail1.setVisibility(View.VISIBLE);
            photoThumbnail1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoThumbnail1.setImageBitmap(fileInfo.getThumbnail());


            photoThumbnail1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileDetail(fileInfo);
                }
            });
        }
    }

    /**
     * Same behaviour as slot 1 for the second thumbnail.
     */
    @Override
    public void setThumbnailImage2(final FileInfo fileInfo) {

        if(fileInfo==null)
        {
            photoThumbnail2.setVisibility(View.INVISIBLE);
        }else {
            photoThumbnail2.setVisibility(View.VISIBLE);
            photoThumbnail2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoThumbnail2.setImageBitmap(fileInfo.getThumbnail());
            photoThumbnail2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileDetail(fileInfo);
                }
            });
        }

    }

    /**
     * Same behaviour as slot 1 for the third thumbnail.
     */
    @Override
    public void setThumbnailImage3(final FileInfo fileInfo) {

        if(fileInfo==null)
        {
            photoThumbnail3.setVisibility(View.INVISIBLE);
        }else {
            photoThumbnail3.setVisibility(View.VISIBLE);
            photoThumbnail3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoThumbnail3.setImageBitmap(fileInfo.getThumbnail());
            photoThumbnail3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileDetail(fileInfo);
                }
            });
        }

    }

    /**
     * Same behaviour as slot 1 for the fourth thumbnail.
     */
    @Override
    public void setThumbnailImage4(final FileInfo fileInfo) {

        if(fileInfo==null)
        {
            photoThumbnail4.setVisibility(View.INVISIBLE);
        }else {
            photoThumbnail4.setVisibility(View.VISIBLE);
            photoThumbnail4.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoThumbnail4.setImageBitmap(fileInfo.getThumbnail());
            photoThumbnail4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileDetail(fileInfo);
                }
            });
        }

    }

    /**
     * Opens the album straight at one file's detail page within the all-files folder, with
     * ITEM_INDEX set to -1. FileInfo travels as a Serializable extra, so it must implement
     * Serializable.
     */
    private void openFileDetail(FileInfo fileInfo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ALBUM_PAGE_TYPE", AlbumPageType.FILE_DETAIL.getTag());
        bundle.putSerializable("ITEM", fileInfo);
        bundle.putString("FOLDER_TYPE", FolderType.ALL_FILE.getTag());
        bundle.putInt("ITEM_INDEX", -1);
        intent.putExtras(bundle);
        intent.setClass(getActivity(), AlbumActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * GONE removes the block from the layout, unlike the INVISIBLE used for single thumbnail
     * slots.
     */
    @Override
    public void setThumbnailBlockVisibility(boolean isVisible) {

        if(isVisible)
        {
            thumbnailBlock.setVisibility(View.VISIBLE);
        }else
        {
            thumbnailBlock.setVisibility(View.GONE);
        }
    }

    /**
     * A null cached setting changes nothing. The buzzer volume arrives as a string: null or empty
     * skips it, and text that is not an integer makes parseInt throw NumberFormatException out of
     * this method.
     */
    @Override
    public void updateCameraSetting()
    {
        CameraSetting cameraSetting= cubeApplication.getCameraSetting();
        Log.d("dh","updateCameraSetting :"+cameraSetting);

        if(cameraSetting!=null) {
            changeLightFreqOption(cameraSetting.getLightFreqency());
            changeClipVideoOption(cameraSetting.getVideoClipLength());
            changeCycleRecording(cameraSetting.getLoopingVideo());
            changeTimestamp(cameraSetting.getTimestampEnable());
            String buzzerVolume=cameraSetting.getBuzzerVolume();

            if(buzzerVolume!=null&&!buzzerVolume.equals(""))
            {
                int progress= Integer.parseInt(buzzerVolume);
                changeBuzzerVolume(progress);

            }
        }
    }

    /**
     * Shows the overlay that covers the options while a status request runs.
     */
    @Override
    public void startProgress() {
        optionWindow.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopProgress() {
        optionWindow.setVisibility(View.GONE);
    }


    /**
     * The field is looked up by name on the support Fragment class; if it is absent or cannot be
     * set, the failure is rethrown unchecked.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the support library's child fragment manager so it is rebuilt on the next attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


}
