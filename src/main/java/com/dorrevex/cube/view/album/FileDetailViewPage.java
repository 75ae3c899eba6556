/*
 * Shows one camera file, reached over the network by URL, either as a photo in an ImageView or as
 * a video played through LibVLC, and offers save, print, share and delete for it. onCreateView
 * builds the player and finds the views. handleArgument and configParameter then pick the file,
 * its photo/video type and the list it came from, initData shows it, and setListener wires the
 * buttons and the swipe gestures that step through that list via reload. While a video plays, a
 * 200 ms Timer moves the seek bar and time labels, with getCurrentTime filling in between updates
 * of the player's reported time. Sharing turns Wi-Fi off, and onResume and updateWifiStatus later
 * turn it back on and reconnect to the stored access point, or leave for LostConnectionActivity
 * after a fixed number of failed status reports.
 */
package com.dorrevex.cube.view.album;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.LostConnectionActivity;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.DialogCreater;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.SmallParagraph;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.IDownloadTask;
import com.dorrevex.cube.model.api.IDownloadTaskListener;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;
import com.dorrevex.cube.view.cameraviews.MainContainerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import zaltato.com.polaroidlibrary.BluetoothConnect;

import lib.dh.jalvotro.wifihandler.WifiHandler;
import lib.dh.jalvotro.wifihandler.WifiStatusListener;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Registered in onCreateView as the shared WifiHandler's listener, and attached in onStart as the
 * LibVLC output's new-video-layout listener, so both callbacks below change this fragment's state.
 */
public class FileDetailViewPage extends Fragment implements WifiStatusListener, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Taken from the container in onCreateView. Later used for the reconnect ProgressDialog and
     * for starting LostConnectionActivity.
     */
    public Context context;
    private static String TAG = "FileDetailViewPage";


    private ToggleButton playButton;
    private SeekBar seekBar;
    private AlbumContainerHandler albumContainerHandler;
    private CubeApplication cubeApplication;
    private ImageView fileDetail;
    private ImageButton backButton;
    private VideoView videoView;
    /**
     * Camera address joined with the file's path, rebuilt by configParameter and reload. onStart
     * parses it into the Media it plays, so it stays empty when the fragment has no arguments.
     */
    private String url = "";
    /**
     * Files of the folder the item was opened from, chosen by configParameter. It stays null for
     * an unknown folder tag or without arguments, and onFling then does nothing.
     */
    private List<FileInfo> tmpList;
    private SmallParagraph trimButton;
    private LinearLayout processMenu;
    private TextView saveButton;
    private TextView printButton;
    private SmallParagraph shareButton;
    private ImageButton menuButton;
    private ImageButton deleteButton;
    private LinearLayout processView;
    private TextView cancelButton;
    /**
     * Position of currentFileInfo in tmpList, moved by swipes. It stays -1 only when there are no
     * arguments, and then the back button finishes the activity instead of returning to the file
     * list.
     */
    private int index = -1;
    /**
     * Picks the photo or the video path in initData and decides whether the print button is shown.
     */
    private boolean isJpeg = false;
    private GestureDetector detector;
    private FileInfo currentFileInfo;
    private Headline fileName;
    private ProgressBar progressBar;
    private BluetoothConnect bluetoothConnect;
    private FolderType folderType;
    private ImageView animProgress;
    private AnimationDrawable animationDrawable;

    /**
     * Set once sharing has turned Wi-Fi off. onResume then starts the reconnect, and
     * updateWifiStatus clears it on success.
     */
    private boolean isReconnect = false;
    private ProgressDialog progressDialog;
    private WifiHandler wifiHandler;
    /**
     * Counts status reports that arrive while Wi-Fi is still off or on the wrong network. Reset to
     * 0 once the stored SSID is reached.
     */
    private int connectCount = 0;
    /**
     * Number of failed status reports updateWifiStatus allows before it gives up and opens
     * LostConnectionActivity.
     */
    private static final int CONNECT_TIMEOUT = 30;


    /**
     * Returns the player's time in ms, extrapolated with the wall clock while the player keeps
     * reporting the same non-zero value. For example, if getTime() first returned 4000 at wall
     * time T and still returns 4000 at T+200, the result is 4200, because lastPlayTimeGlobal is
     * only refreshed when the reported value changes. After a seek, the first repeated value is
     * not extrapolated; it is taken as a new base instead.
     */
    public long getCurrentTime(MediaPlayer mediaPlayer) {

        long currentTime = mediaPlayer.getTime();
        // A repeat of a zero time is not extrapolated, so the position reads 0 until playback
        // really advances.
        if (lastPlayTime == currentTime && lastPlayTime != 0) {
            if (!isProgressChanged) {
                long timeOffset = System.currentTimeMillis() - lastPlayTimeGlobal;

                currentTime += timeOffset;

            } else {
                // First repeated sample after a seek: the seek target becomes the new base, and
                // isUnlockProgress marks that the seek flags can be cleared once the reported time
                // moves on.
                isUnlockProgress = true;
                lastPlayTime = currentTime;
                lastPlayTimeGlobal = System.currentTimeMillis();

            }

        } else {
            // The reported time has moved past the seek target, so the seek flags are dropped and
            // extrapolation resumes on later repeats.
            if (isUnlockProgress) {
                isProgressChanged = false;
                isUnlockProgress = false;
            }
            // save time for next use
            lastPlayTime = currentTime;
            lastPlayTimeGlobal = System.currentTimeMillis();

        }
        return currentTime;

    }

    // media video start
    private FrameLayout rlNewVideoView;
    /**
     * Placement modes read by changeMediaPlayerLayout and updateVideoSurfaces. CURRENT_SIZE
     * selects one of them and keeps its SURFACE_BEST_FIT value in this class.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;
    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SurfaceView mSubtitlesSurface = null;
    /**
     * Runs the coalesced updateVideoSurfaces calls posted by the layout-change listener built in
     * onStart.
     */
    private final Handler mHandler = new Handler();
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;

    private LibVLC mLibVLC = null;
    private Timer timer;
    private MediaPlayer mMediaPlayer = null;
    private TextView videoTime;
    private TextView videoLength;

    /**
     * Last geometry reported by onNewVideoLayout: full buffer size, visible size and sample aspect
     * ratio (sarNum:sarDen). A width or height of zero sends updateVideoSurfaces down its
     * MATCH_PARENT path.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    /**
     * Last reported player time and the wall-clock ms at which it was first seen, both used by
     * getCurrentTime to extrapolate.
     */
    private long lastPlayTime = 0;
    private long lastPlayTimeGlobal = 0;
    /**
     * isProgressChanged is set when the seek bar is released. isUnlockProgress marks that the seek
     * target has been taken as the new base. Both are cleared when the time moves on or the video
     * ends.
     */
    private boolean isProgressChanged;
    private boolean isUnlockProgress;
    /**
     * Makes the timer write the total-length label once per file. reload resets it so the next
     * file gets its own length.
     */
    private boolean isLengthInitOk;

    private static final String SAMPLE_URL = "http://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_640x360.m4v";
    private static final boolean ENABLE_SUBTITLES = true;
    // media video end

    public FileDetailViewPage() {
        // Leaves albumContainerHandler null. configParameter calls it, so a fragment built this
        // way needs no arguments to avoid that call.
        this(null);
    }

    public FileDetailViewPage(AlbumContainerHandler albumContainerHandler) {
        this.albumContainerHandler = albumContainerHandler;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a non-null container. The context is kept for dialogs and activity starts made
        // from callbacks.
        context = container.getContext();
        cubeApplication = (CubeApplication) getActivity().getApplication();
        // WifiHandler is a shared instance, so registering here makes this fragment the receiver
        // of its status callbacks.
        wifiHandler = WifiHandler.getInstance();
        wifiHandler.setListener(this);
        View rootView = inflater.inflate(R.layout.fragment_file_detail_view_page, container, false);

        fileDetail = (ImageView) rootView.findViewById(R.id.file_detail);
        backButton = (ImageButton) rootView.findViewById(R.id.file_detail_back);
        videoView = (VideoView) rootView.findViewById(R.id.file_videoView);
        rlNewVideoView = (FrameLayout) rootView.findViewById(R.id.file_newVideoView);

        trimButton = (SmallParagraph) rootView.findViewById(R.id.trim_button);
        processMenu = (LinearLayout) rootView.findViewById(R.id.processMenu);
        saveButton = (SmallParagraph) rootView.findViewById(R.id.save_button);
        printButton = (SmallParagraph) rootView.findViewById(R.id.print_button);
        shareButton = (SmallParagraph) rootView.findViewById(R.id.share_button);
        cancelButton = (SmallParagraph) rootView.findViewById(R.id.cancel_button);
        menuButton = (ImageButton) rootView.findViewById(R.id.process_button);
        deleteButton = (ImageButton) rootView.findViewById(R.id.delete_button);
        viewfinderButton = (ImageButton) rootView.findViewById(R.id.viewfinder_Button);
        processView = (LinearLayout) rootView.findViewById(R.id.progress_view);
        fileName = (Headline) rootView.findViewById(R.id.file_name);
        progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress_bar);

        animProgress = (ImageView) rootView.findViewById(R.id.anim_progerss);
        // The layout's drawable for this ImageView must be an AnimationDrawable; the delete flow
        // starts and stops it as a busy indicator.
        animationDrawable = (AnimationDrawable) animProgress.getDrawable();

        /*********************************
         * Video
         *********************************/
        // media video start
        ArrayList<String> args = new ArrayList<String>();
        // "-vvv" is passed as a LibVLC command-line option; the same option list is used again
        // when the timer rebuilds the player.
        args.add("-vvv");
        // common: Create LibVLC
        mLibVLC = new LibVLC(getActivity(), args);
        // common: Create a new media player
        mMediaPlayer = new MediaPlayer(mLibVLC);

        videoTime = (TextView) rootView.findViewById(R.id.videoTime);
        videoLength = (TextView) rootView.findViewById(R.id.videoLength);

        playButton = (ToggleButton) rootView.findViewById(R.id.playButton);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        mVideoSurfaceFrame = (FrameLayout) rootView.findViewById(R.id.video_surface_frame);
        mVideoSurface = (SurfaceView) rootView.findViewById(R.id.video_surface);
        final ViewStub stub = (ViewStub) rootView.findViewById(R.id.subtitles_stub);
        // The stub is inflated right away. Making the surface translucent and a media overlay lets
        // subtitles draw above the video surface.
        mSubtitlesSurface = (SurfaceView) stub.inflate();
        mSubtitlesSurface.setZOrderMediaOverlay(true);
        mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Checking the toggle starts playback plus a fresh progress timer, and unchecking pauses
        // and cancels the timer. setChecked calls from code (reload, onStop, the end-of-video
        // reset) also land here whenever the state actually changes.
        playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("dh", "isChecked:" + isChecked);
                if (isChecked) {
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    // Gives getCurrentTime a current wall-clock base, so the pause is not counted
                    // as elapsed play time.
                    lastPlayTimeGlobal = System.currentTimeMillis();
                    mMediaPlayer.play();

                    // A java.util.Timer cannot be rescheduled once cancelled, so each play gets a
                    // new one. It ticks every 200 ms starting at once.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            // getLength() is 0 until LibVLC knows the duration. The label is then
                            // formatted once per file on the UI thread.
                            if (mMediaPlayer.getLength() != 0 && !isLengthInitOk) {
                                isLengthInitOk = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Example: a length of 3725000 ms gives 3725 s, which is 1
                                        // h, 2 min, 5 s, shown as "01:02:05" through the two-digit
                                        // DecimalFormat.
                                        long secondsAll = mMediaPlayer.getLength() / 1000;
                                        long hours = secondsAll / 3600;
                                        long minutes = (secondsAll % 3600) / 60;
                                        long seconds = secondsAll % 60;
                                        DecimalFormat myFormatter = new DecimalFormat("00");
                                        String totalVideoTimeStr = myFormatter.format(hours) + ":" + myFormatter.format(minutes) + ":" + myFormatter.format(seconds);
                                        videoLength.setText(totalVideoTimeStr);

                                    }
                                });

                            }


                            // Before the first frame the time is 0, so the bar is held at the
                            // start.
                            if (mMediaPlayer.getTime() == 0) {
                                seekBar.setProgress(0);

                            } else if (mMediaPlayer.isPlaying() && getCurrentTime(mMediaPlayer) < mMediaPlayer.getLength()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long secondsAll = getCurrentTime(mMediaPlayer) / 1000;
                                        long hours = secondsAll / 3600;
                                        long minutes = (secondsAll % 3600) / 60;
                                        long seconds = secondsAll % 60;
                                        DecimalFormat myFormatter = new DecimalFormat("00");
                                        String videoTimeStr = myFormatter.format(hours) + ":" + myFormatter.format(minutes) + ":" + myFormatter.format(seconds);
                                        videoTime.setText(videoTimeStr);
                                    }
                                });
                                // Progress is a percentage that matches the seek bar's max of 100.
                                // For example, 30000 ms into a 120000 ms video gives 25.
                                int progress = (int) (((float) getCurrentTime(mMediaPlayer) / mMediaPlayer.getLength()) * 100);
                                seekBar.setProgress(progress);


                            } else  {// end of video
                                // Reached when the player is not playing, or when the extrapolated
                                // time has reached the length. Only the still-playing case
                                // rebuilds the player.
                                if (!mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();

                                } else {
                                    // Releases the player and LibVLC, then builds new ones wired
                                    // to the same surfaces and URL, so the next press of play
                                    // starts the file from the beginning.
                                    mMediaPlayer.stop();
                                    mMediaPlayer.getVLCVout().detachViews();
                                    mMediaPlayer.release();
                                    mLibVLC.release();
                                    // Create LibVLC
                                    ArrayList<String> args = new ArrayList<String>();
                                    args.add("-vvv");
                                    mLibVLC = new LibVLC(getActivity(), args);

                                    // Create media player
                                    mMediaPlayer = new MediaPlayer(mLibVLC);

                                    final IVLCVout vout = mMediaPlayer.getVLCVout();
                                    vout.setVideoView(mVideoSurface);
                                    if (mSubtitlesSurface != null)
                                        vout.setSubtitlesView(mSubtitlesSurface);
                                    vout.attachViews(FileDetailViewPage.this);

                                    final Media media = new Media(mLibVLC, Uri.parse(url));

                                    mMediaPlayer.setMedia(media);
                                    media.release();

                                }
                                // This runs on the Timer's thread, so the view changes are posted
                                // to the UI thread. Unchecking the toggle fires its listener,
                                // which pauses the player and cancels the timer again.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playButton.setChecked(false);
                                        playButton.setBackgroundResource(R.drawable.ic_play);
                                        videoTime.setText("00:00:00");

                                    }
                                });
                                // Clears any pending seek state so the next playback extrapolates
                                // normally.
                                isProgressChanged = false;
                                isUnlockProgress = false;
                                timer.cancel();

                            }
                        }
                    }, 0, 200);

                } else {
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    mMediaPlayer.pause();
                    if (timer != null)
                        timer.cancel();
                }

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marks a seek so getCurrentTime stops adding wall time to the pre-seek base.
                isProgressChanged = true;
                // Converts the percentage back to ms. For example, 50 on a 120000 ms video seeks
                // to 60000.
                float progress = ((float) seekBar.getProgress() / 100) * mMediaPlayer.getLength();
                long time = (long) progress;
                mMediaPlayer.setTime(time);
            }
        });
        // Keeps progress in percent, matching what the timer writes and what onStopTrackingTouch
        // converts.
        seekBar.setMax(100);
        // media video end


        handleArgument();
        // Order matters: configParameter (run from handleArgument) touches printButton, so the
        // views must be found first, and initData reads the isJpeg and currentFileInfo it sets.
        initData();
        setListener();

        return rootView;
    }

    private void handleArgument() {

        // Without arguments nothing is set: url stays empty, index stays -1, isJpeg stays false
        // and currentFileInfo stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String folder;
            currentFileInfo = (FileInfo) bundle.getSerializable("ITEM");
            folder = bundle.getString("FOLDER_TYPE");
            // Bundle.getInt returns 0 for a missing key, so a bundle without ITEM_INDEX opens as
            // position 0.
            index = bundle.getInt("ITEM_INDEX");
            Log.d("dh", "index:" + index + ",folder:" + folder);
            configParameter(currentFileInfo, folder);


        }
    }

    private void configParameter(FileInfo fileInfo, String folder) {
        // The file path from the camera is relative, so it is prefixed with the camera's address.
        // reload builds the URL the same way.
        url = CameraAPI.IP_ADDRESS + fileInfo.getUrl();
        Log.d("dh", "fileInfo.getGroup():" + fileInfo.getGroup() + ",fileInfo.getGroup().getMode():"
                + (fileInfo.getGroup() != null ? fileInfo.getGroup().getMode() : null));
        // Typing rule: with no group or mode, the extension decides (".JPG" or ".jpg" is a photo,
        // but ".Jpg" is not); a camera or burst mode means photo; any other mode means video.
        if (fileInfo.getGroup() == null || fileInfo.getGroup().getMode() == null) {

            if (fileInfo.getUrl().endsWith("JPG") || fileInfo.getUrl().endsWith("jpg")) {
                isJpeg = true;
                // Printing is offered only for photos.
                printButton.setVisibility(View.VISIBLE);

            } else {
                isJpeg = false;
                if (printButton != null) {
                    Log.d("dh", "printButton.setVisibility(View.GONE):");
                    printButton.setVisibility(View.GONE);
                }

            }
        } else if (fileInfo.getGroup().getMode().equals(CameraMode.CAMERA.getTag()) ||
                fileInfo.getGroup().getMode().equals(CameraMode.BURST.getTag())) {
            isJpeg = true;
        } else {
            isJpeg = false;
            Log.d("dh", "printButton.setVisibility(View.GONE):");
            printButton.setVisibility(View.GONE);
        }


        // folder must be non-null. Each known tag selects the matching list held by the
        // application; any other tag gives NONE and leaves tmpList as it was.
        if (folder.equals(FolderType.ALL_FILE.getTag())) {
            folderType = FolderType.ALL_FILE;
            tmpList = cubeApplication.getFileList();
        } else if (folder.equals(FolderType.VIDEO_FILE.getTag())) {
            folderType = FolderType.VIDEO_FILE;
            tmpList = cubeApplication.getVideoFileList();
        } else if (folder.equals(FolderType.CAMERA_FILE.getTag())) {
            folderType = FolderType.CAMERA_FILE;
            tmpList = cubeApplication.getPhotoFileList();
        } else if (folder.equals(FolderType.SLOW_MOTION.getTag())) {
            folderType = FolderType.SLOW_MOTION;
            tmpList = cubeApplication.getSlowMotionFileList();
        } else if (folder.equals(FolderType.TIMELAPSE_FILE.getTag())) {
            folderType = FolderType.TIMELAPSE_FILE;
            tmpList = cubeApplication.getTimelapseFileList();
        } else {
            folderType = FolderType.NONE;
        }

        // Tells the hosting container that the detail page is showing, and for which folder.
        albumContainerHandler.setPage(AlbumPageType.FILE_DETAIL);
        albumContainerHandler.setFolderType(folderType);
        Log.d("dh", "url:" + url + ",isJpeg:" + isJpeg);

    }

    /**
     * Used when swiping. Like configParameter, a file without a group or mode is typed by its
     * extension. The print button and the player (stopped) follow the
     * new file.
     */
    private void reload(FileInfo fileInfo) {

        // Unlike configParameter, this path sets the print button both ways from isJpeg.
        url = CameraAPI.IP_ADDRESS + fileInfo.getUrl();
        if (fileInfo.getGroup() == null || fileInfo.getGroup().getMode() == null) {
            isJpeg = fileInfo.getUrl().endsWith("JPG") || fileInfo.getUrl().endsWith("jpg");
        } else if (fileInfo.getGroup().getMode().equals(CameraMode.CAMERA.getTag()) ||
                fileInfo.getGroup().getMode().equals(CameraMode.BURST.getTag())) {
            isJpeg = true;
        } else {
            isJpeg = false;
        }
        printButton.setVisibility(isJpeg ? View.VISIBLE : View.GONE);
        // The player gets the new file's media; releasing our Media after setMedia drops only this
        // method's reference.
        final Media media = new Media(mLibVLC, Uri.parse(url));
        mMediaPlayer.setMedia(media);
        media.release();
        // If the previous file was playing, unchecking fires the toggle listener, which pauses and
        // cancels the progress timer.
        playButton.setChecked(false);
        isLengthInitOk = false;
        initData();

    }

    private void setListener() {


        // Only onFling acts. Every callback returns false, and the touch listeners below feed this
        // detector from the photo and video views.
        detector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            /**
             * 在屏幕上拖动事件。
             * 参数解释：
             * e1：第1个ACTION_DOWN MotionEvent
             * e2：最后一个ACTION_MOVE MotionEvent
             * distanceX：拖动的距离,在X轴上的距离
             * distanceY：拖动的距离，在Y轴上的距离
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            /**
             * 类似onDown(MotionEvent),但可以保证你的手指确实划过屏幕，引起此onFling事件，
             * 如果用户用手指轻掠了下，但并不是flinging(手指在屏幕上连续滑动的轨迹)，
             * 就不会触发此方法。
             * 参数解释：
             * e1：第1个ACTION_DOWN MotionEvent
             * e2：最后一个ACTION_MOVE MotionEvent
             * velocityX：X轴上的移动速度，像素/秒
             * velocityY：Y轴上的移动速度，像素/秒
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // e1 can be null when the down event was not seen by this detector.
                if (e1 != null && e2 != null) {
                    // Positive when the finger moved left, negative when it moved right.
                    float myDistance = e1.getX() - e2.getX();
                    if (myDistance < 0) {
                        Log.d("dh", "onFling: right");

                        // Rightward swipe: more than 150 px to the right and faster than 100 px/s
                        // in that direction steps back one file. For example, from x=100 to x=400
                        // at 800 px/s gives myDistance -300 and loads index-1.
                        if (myDistance < -150 && velocityX > 100) {
                            Log.d("dh", "onFling: right ok");
                            // index > 0 stops at the first file, and the size check means a
                            // one-item list never moves.
                            if (tmpList != null && tmpList.size() > 1 && index != -1 && index > 0) {
                                index--;

                                currentFileInfo = tmpList.get(index);
                                reload(currentFileInfo);
                            }


                        }
                    } else {
                        Log.d("dh", "onFling: left");
                        // Leftward swipe: from x=400 to x=100 at -800 px/s gives myDistance 300 >
                        // 150 and velocity below -100, so the next file loads unless index is
                        // already the last.
                        if (myDistance > 150 && velocityX < -100) {
                            Log.d("dh", "onFling: left ok");
                            if (tmpList != null && tmpList.size() > 1 &&
                                    index != -1 && index < tmpList.size() - 1) {
                                index++;

                                currentFileInfo = tmpList.get(index);
                                reload(currentFileInfo);
                            }

                        }
                    }


                }

                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d("GestureDetector", "onDown");
                return false;
            }

            /**
             * 用户轻触触摸屏，并且松开
             *
             * 参数解释：
             * e：这个down 动作的信息
             */
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }


        });

        // Save asks for confirmation first; only the positive answer starts the download into
        // SAVEFILE_DIR under the file's own name.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMenu.setVisibility(View.GONE);
                Log.d("dh", "saveButton");
                DialogCreater.getInstance().createMessageDialog(getActivity(), new DialogCreater.Listener() {

                    @Override
                    public void PositiveEvent() {
                        progressBar.setProgress(0);
                        processView.setVisibility(View.VISIBLE);
                        // getFile reports through update(): DOWNLOADING carries the percentage for
                        // the bar, FINISH ends it, and any other status is handled as a failure.
                        CameraAPI.getInstance().getFile(getActivity(), new IDownloadTaskListener() {


                            @Override
                            public void update(IDownloadTask.DownloadStatus status, int progress) {
                                Log.d("dh", "progress:" + progress + ",isJpeg:" + isJpeg);
                                if (status == IDownloadTask.DownloadStatus.FINISH) {
                                    Log.d("dh", "status FINISH:");
                                    processView.setVisibility(View.GONE);
                                    // Download successfully
                                    DialogCreater.getInstance().createMessageOkOnlyDialog(getActivity(), new DialogCreater.Listener() {
                                        @Override
                                        public void PositiveEvent() {

                                        }

                                        @Override
                                        public void NegativeEvent() {

                                        }
                                    }, "Download successfully");

                                    // The scanner is given the name with a trailing ".dat" swapped
                                    // for ".mp4" (the regex is anchored, so "clip.dat" becomes
                                    // "clip.mp4" and "a.dat.jpg" is unchanged), so it finds the
                                    // stored copy under that name.
                                    MediaScannerConnection.scanFile(cubeApplication.getApplicationContext(),
                                            new String[]{CubeApplication.SAVEFILE_DIR + "/" + currentFileInfo.getName().replaceAll("\\.dat$", ".mp4")}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                    Log.v("grokkingandroid",
                                                            "file " + path + " was scanned seccessfully: " + uri);
                                                }
                                            });


                                } else if (status == IDownloadTask.DownloadStatus.DOWNLOADING) {
                                    Log.d("dh", "status DOWNLOADING:" + progress);
                                    progressBar.setProgress(progress);
                                } else {
                                    Log.d("dh", "status FAIL:");
                                    // A failed download only hides the progress panel; no message
                                    // is shown.
                                    processView.setVisibility(View.GONE);

                                }
                            }
                        }, url, CubeApplication.SAVEFILE_DIR, currentFileInfo.getName());
                    }

                    @Override
                    public void NegativeEvent() {

                    }
                }, "Save to mobile?");
            }
        });

        // Print downloads without a confirmation, then hands the saved file to the Bluetooth
        // printer and registers it with the media scanner.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMenu.setVisibility(View.GONE);
                progressBar.setProgress(0);
                processView.setVisibility(View.VISIBLE);
                CameraAPI.getInstance().getFile(getActivity(), new IDownloadTaskListener() {
                    @Override
                    public void update(IDownloadTask.DownloadStatus status, int progress) {
                        Log.d("dh", "progress:" + progress + ",isJpeg:" + isJpeg);
                        if (status == IDownloadTask.DownloadStatus.FINISH) {
                            Log.d("dh", "status FINISH:");
                            processView.setVisibility(View.GONE);

                            // The printer is only started if the file exists under its original
                            // name in SAVEFILE_DIR.
                            File printFile = new File(CubeApplication.SAVEFILE_DIR, currentFileInfo.getName());
                            if (printFile.exists())
                                try {
                                    // A new BluetoothConnect is built for each print. Exceptions
                                    // from startPrinter are logged, so the scan below still runs.
                                    bluetoothConnect = new BluetoothConnect();
                                    bluetoothConnect.startPrinter(getActivity(), printFile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                Log.d("dh", "print fail, printFile.exists():" + printFile.exists());

                            MediaScannerConnection.scanFile(cubeApplication.getApplicationContext(),
                                    new String[]{CubeApplication.SAVEFILE_DIR + "/" + currentFileInfo.getName()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.v("grokkingandroid",
                                                    "file " + path + " was scanned seccessfully: " + uri);
                                        }
                                    });


                        } else if (status == IDownloadTask.DownloadStatus.DOWNLOADING) {
                            Log.d("dh", "status DOWNLOADING:" + progress);
                            progressBar.setProgress(progress);
                        } else {
                            Log.d("dh", "status FAIL:");
                            processView.setVisibility(View.GONE);

                        }
                    }
                }, url, CubeApplication.SAVEFILE_DIR, currentFileInfo.getName());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMenu.setVisibility(View.GONE);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMenu.setVisibility(View.VISIBLE);
            }
        });

        // The static main-container handler may not exist; the album activity finishes either way.
        viewfinderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainContainerActivity.mainContainerHandler != null) {
                    MainContainerActivity.mainContainerHandler.slideUp();
                }
                getActivity().finish();

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete also asks first. The message text comes from a string resource.
                DialogCreater.getInstance().createMessageDialog(getActivity(), new DialogCreater.Listener() {

                    @Override
                    public void PositiveEvent() {
                        Log.d("dh", "deleteButton");
                        // The frame animation covers the camera request and the follow-up in
                        // updateThumbnailAfterDelete, which stops it.
                        animProgress.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                        CameraAPI.getInstance().deleteFile(new Response.Listener<FileInfo>() {
                            @Override
                            public void onResponse(FileInfo fileInfo) {
                                Log.d("dh", "delete ok");
                                // Drops the deleted item from the swipe list before leaving the
                                // page.
                                if (tmpList != null)
                                    tmpList.remove(currentFileInfo);
                                updateThumbnailAfterDelete();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.d("dh", "delete fail:" + volleyError.getMessage());

                                // On failure only the busy animation stops, and the page stays on
                                // the same file.
                                animProgress.setVisibility(View.GONE);
                                animationDrawable.stop();
                            }
                        }, currentFileInfo);


                    }

                    @Override
                    public void NegativeEvent() {

                    }
                }, getActivity().getResources().getString(R.string.ModalCopy_4_1B_1_1));
            }
        });

        // Feeds touches to the gesture detector. Returning false leaves the view's own touch
        // handling in place.
        fileDetail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);

                return false;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);

                return false;
            }
        });

        rlNewVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);

                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any running download is cancelled before leaving, so its callbacks do not act on
                // this page afterwards.
                CameraAPI.getInstance().cancelDownloadTask();

                // -1 means the page was opened without arguments, so there is no list to return to
                // and the activity closes.
                if (index == -1) {
                    getActivity().finish();
                } else {

                    // Goes back to the file list of the same folder by replacing this fragment in
                    // the album content container.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.album_activity_content, new FileViewPage(albumContainerHandler, folderType))
                            .commit();
                }
            }
        });

        // Share downloads like save, then offers the local copy through an ACTION_SEND chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processMenu.setVisibility(View.GONE);
                progressBar.setProgress(0);
                processView.setVisibility(View.VISIBLE);
                CameraAPI.getInstance().getFile(getActivity(), new IDownloadTaskListener() {
                    @Override
                    public void update(IDownloadTask.DownloadStatus status, int progress) {
                        Log.d("dh", "progress:" + progress + ",isJpeg:" + isJpeg);
                        if (status == IDownloadTask.DownloadStatus.FINISH) {
                            Log.d("dh", "status FINISH:");
                            processView.setVisibility(View.GONE);
                            String fileName = currentFileInfo.getName();
                            // A .dat entry is looked up, and scanned, under the same name ending in .mp4.
                            if (fileName.endsWith(".dat"))
                                fileName = fileName.replace(".dat", ".mp4");


                            File shareFile = new File(CubeApplication.SAVEFILE_DIR, fileName);
                            // The share flow runs only when the file is found under the adjusted
                            // name; otherwise it is logged and Wi-Fi is left on.
                            if (shareFile.exists())
                                try {
                                    Log.d("dh", "shareFile.getAbsolutePath():" + shareFile.getAbsolutePath());
                                    if (shareFile.getAbsolutePath().endsWith("jpg") || shareFile.getAbsolutePath().endsWith("JPG")) {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.setType("image/*");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile.getAbsolutePath()));
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name).toString()));
                                    } else {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.setType("video/*");
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareFile.getAbsolutePath()));
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name).toString()));
                                    }
                                    Log.d("dh", "close wifi isReconnect:" + isReconnect);
                                    // Wi-Fi is switched off once the chooser is launched, and
                                    // isReconnect tells onResume to bring it back and rejoin the
                                    // camera's access point.
                                    wifiHandler.setWifiEnabled(false);
                                    isReconnect = true;


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            else
                                Log.d("dh", "share fail, shareFile.exists():" + shareFile.exists());

                            // The scan runs whether or not the file was found.
                            MediaScannerConnection.scanFile(cubeApplication.getApplicationContext(),
                                    new String[]{shareFile.getPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.v("grokkingandroid",
                                                    "file " + path + " was scanned seccessfully: " + uri);
                                        }
                                    });


                        } else if (status == IDownloadTask.DownloadStatus.DOWNLOADING) {
                            Log.d("dh", "status DOWNLOADING:" + progress);
                            progressBar.setProgress(progress);
                        } else {
                            Log.d("dh", "status FAIL:");
                            processView.setVisibility(View.GONE);
                        }
                    }
                }, url, CubeApplication.SAVEFILE_DIR, currentFileInfo.getName());
            }
        });
    }

    /**
     * Switches the page between photo and video display according to isJpeg. A photo shows the
     * thumbnail at once, then the full image once it loads; a video only shows the LibVLC frame,
     * and playback itself is set up in onStart.
     */
    private void initData() {
        trimButton.setVisibility(View.GONE);
        if (isJpeg) {
            // show photo
            videoView.setVisibility(View.GONE);
            rlNewVideoView.setVisibility(View.GONE);
            trimButton.setVisibility(View.GONE);

            fileDetail.setVisibility(View.VISIBLE);
            // The cached thumbnail, if any, fills the view while the full image is fetched.
            if (currentFileInfo != null && currentFileInfo.getThumbnail() != null) {
                fileDetail.setImageBitmap(currentFileInfo.getThumbnail());
                fileDetail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            Log.d("dh", "jpg url:" + url);
            // The full image comes from the same URL. The view is disabled while it loads and
            // enabled again on every outcome: complete, failed or cancelled.
            CameraAPI.getInstance().getLargeImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    fileDetail.setEnabled(false);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    fileDetail.setEnabled(true);
                    Log.d("dh", "getLargeImage fail");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Log.d("dh", "getLargeImage ok");
                    fileDetail.setEnabled(true);
                    fileDetail.setImageBitmap(bitmap);
                    // The full image is drawn CENTER_INSIDE: it is scaled down to fit but never
                    // scaled up, unlike the FIT_CENTER thumbnail.
                    fileDetail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    fileDetail.setEnabled(true);
                }
            });


        } else {
            // The old VideoView is hidden in both cases; videos use only the LibVLC frame.
            fileDetail.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            rlNewVideoView.setVisibility(View.VISIBLE);
        }

        // currentFileInfo is null when opened without arguments; otherwise this runs for photos and
        // videos alike.
        if (currentFileInfo != null)
            fileName.setText(currentFileInfo.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning from the share chooser with isReconnect set starts the reconnect: a blocking
     * progress dialog, Wi-Fi on, and the handler's status timer with 1000 as its argument.
     * updateWifiStatus then carries the reconnect forward and disables the timer on success or
     * timeout.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("dh", "enable wifi isReconnect:" + isReconnect);
        if (isReconnect) {
            progressDialog = ProgressDialog.show(context, "", "Reconnecting...");
            wifiHandler.setWifiEnabled(true);
            wifiHandler.enableStatusTimer(1000);

        }
        Log.d("dh", " onStart mMediaPlayer.getLength():" + mMediaPlayer.getLength());
    }

    private ImageButton viewfinderButton;

    @Override
    public void onStart() {
        super.onStart();

        // media video start

        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(mVideoSurface);
        if (mSubtitlesSurface != null)
            vout.setSubtitlesView(mSubtitlesSurface);
        vout.attachViews(this);

        // The media is rebuilt from url on every start, and onStop stops the player, so returning
        // to the page reloads the current file.
        final Media media = new Media(mLibVLC, Uri.parse(url));

        mMediaPlayer.setMedia(media);
        media.release();

        // start playback shortly after the view is ready
        if (!playButton.isChecked()) {
            playButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playButton.performClick();
                    playButton.setEnabled(true);
                }
            }, 500);
        }



        // media video end

        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoSurfaces();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds schedules a resize.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    }
                }
            };
        }
        mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);

    }

    @Override
    public void onStop() {
        super.onStop();


        // media video start
        if (timer != null)
            timer.cancel();
        if (mOnLayoutChangeListener != null) {
            mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }
        mMediaPlayer.stop();
        mMediaPlayer.getVLCVout().detachViews();
        // Unchecking fires the toggle listener, which pauses and cancels the timer if it was
        // playing.
        playButton.setChecked(false);
        videoTime.setText("00:00:00");
        // media video end

    }

    @Override
    public void onPause() {
        super.onPause();
        // The status timer is paused together with the page; onResume restarts it only while a
        // reconnect is pending.
        wifiHandler.disableStatusTimer();

    }

    // media video start
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player before LibVLC, since the player was created from that LibVLC instance.
        mMediaPlayer.release();
        mLibVLC.release();
    }


    /**
     * Sets placement through the LibVLC scale and aspect-ratio API. It is used when the video size
     * is not yet known, with the decor view's size as the display.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using the MediaPlayer API */
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // A track rotated a quarter turn is measured with width and height swapped.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels widen the width. For example, 720x576 with sar 16:15 gives
                    // 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    // Example: a 1280x720 track on a 1080x1920 display gives ar 1.78 and dar 0.56.
                    // Since dar < ar, scale = 1920/720, about 2.67, so the height fills the
                    // display and the sides are cropped.
                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    // Fill stretches the picture to the display's own ratio, written as "W:H"
                    // (flipped for rotated tracks), with scale 0.
                    mMediaPlayer.setScale(0);
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                // Scale 1 shows the video at its native pixel size.
                mMediaPlayer.setScale(1);
                break;
        }
    }

    /**
     * Handle resize of the surface and the overlay
     */
    private void updateVideoSurfaces() {


        // The whole window's size is the available area.
        int sw = getActivity().getWindow().getDecorView().getWidth();
        int sh = getActivity().getWindow().getDecorView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            // A zero width or height means the window is not laid out yet, so nothing is changed
            // until a later call.
            Log.e(TAG, "Invalid surface size");
            return;
        }

        mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mVideoSurface.getLayoutParams();
        // An unknown video size (no onNewVideoLayout yet) leaves both views filling the parent and
        // hands placement to changeMediaPlayerLayout.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurface.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            changeMediaPlayerLayout(sw, sh);
            return;
        }


        // When the surface still fills its parent, the player's own scaling is reset so the layout
        // sizes below decide the placement.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mMediaPlayer.setAspectRatio(null);
            mMediaPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The decor size can lag a rotation. For example, 1920x1080 reported while the
        // configuration is portrait is swapped to 1080x1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }


        // compute the aspect ratio
        double ar, vw;
        // Equal num and den (including 0:0) are treated as square pixels. Otherwise the visible
        // width is scaled by the sample aspect ratio before the aspect ratio is computed.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // With CURRENT_SIZE at SURFACE_BEST_FIT, the video is letterboxed inside the display. For
        // example, a 1920x1080 visible video on a 1080x1920 portrait display gives ar 1.78 and dar
        // 0.56, so dh = 1080/1.78 = 607.5 and dw stays 1080.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:

                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mVideoSurface.setLayoutParams(lp);
        if (mSubtitlesSurface != null)
            mSubtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mVideoSurfaceFrame.getLayoutParams();
        // The frame takes the visible size rounded down (1080x607 in the example) and crops the
        // larger surface to it.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);

        mVideoSurface.invalidate();
        if (mSubtitlesSurface != null)
            mSubtitlesSurface.invalidate();

    }

    /**
     * Stores the geometry LibVLC reports for the current video and reapplies the layout with it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        updateVideoSurfaces();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs here; the resize after rotation comes from the layout-change listener.
        Log.d(TAG, "onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }


    // media video end


    private void updateThumbnailAfterDelete() {

        // After a delete, asks the camera for its total file count, then fetches the last file so
        // the application's last-file record stays current, and finally presses back. The one key
        // is both the request and the map key read below.
        ArrayList<String> type = new ArrayList<String>();
        type.add("Camera.Total.File.Number");

        CameraAPI.getInstance().getCameraInfo(type, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> stringStringMap) {
                String amountString = stringStringMap.get("Camera.Total.File.Number");
                Log.d("dh", "getLastOneFileInfo amountString:" + amountString);
                // If the value is missing or empty, none of the branches below run.
                if (amountString != null && !amountString.equals("")) {
                    int amount = Integer.parseInt(amountString);
                    if (amount > 0) {

                        // Requests one file starting at offset amount-1. For example, with 12
                        // files left, it asks for the file at offset 11.
                        CameraAPI.getInstance().getFileInfo(FileFormat.ALL, amount - 1, 1, new Response.Listener<FileInfoResponse>() {
                            @Override
                            public void onResponse(FileInfoResponse fileInfoResponse) {
                                // The busy animation is stopped and back is pressed on every
                                // outcome, but the last-file record is updated only when a file
                                // came back.
                                if (fileInfoResponse.getFileList().size() > 0) {
                                    Log.d("dh", "getLastOneFileInfo ok:");
                                    FileInfo fileInfo = fileInfoResponse.getFileList().get(0);
                                    cubeApplication.setLastOneFile(fileInfo);
                                    animationDrawable.stop();
                                    animProgress.setVisibility(View.GONE);
                                    backButton.performClick();
                                } else {
                                    Log.d("dh", "getLastOneFileInfo fail: no file in sd card");
                                    animationDrawable.stop();
                                    animProgress.setVisibility(View.GONE);
                                    backButton.performClick();
                                }


                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.d("dh", "getLastOneFileInfo fail:" + volleyError.getMessage());
                                animationDrawable.stop();
                                animProgress.setVisibility(View.GONE);
                                backButton.performClick();

                            }
                        });


                    } else if (amount == 0) {
                        // No files left, so the stored last file is cleared before leaving.
                        Log.d("dh", "getLastOneFileInfo fail: no file in sd card ??");
                        cubeApplication.clearLastOneFile();
                        animationDrawable.stop();
                        animProgress.setVisibility(View.GONE);
                        backButton.performClick();
                    } else {
                        Log.d("dh", "getLastOneFileInfo fail:");
                        animationDrawable.stop();
                        animProgress.setVisibility(View.GONE);
                        backButton.performClick();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // If the count request fails, only the animation stops; the page stays open.
                animationDrawable.stop();
                animProgress.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void scanResult(List<ScanResult> list) {

    }

    /**
     * Runs only while isReconnect is set. Reports with Wi-Fi off, or on another network, add to
     * connectCount; once it reaches CONNECT_TIMEOUT, the timer stops, the dialog closes and
     * LostConnectionActivity opens.
     */
    @Override
    public void updateWifiStatus(boolean isWifiEnabled, WifiInfo currentWifiInfo) {
        Log.d("dh", "updateWifiStatus isReconnect:" + isReconnect + ",isWifiEnabled:" + isWifiEnabled + ",currentWifiInfo:" + currentWifiInfo.getSSID());

        if (isReconnect) {
            // The limit is checked before this report is counted. For example, with the limit at
            // 30, the thirty-first failing report triggers it.
            if (connectCount >= CONNECT_TIMEOUT) {
                wifiHandler.disableStatusTimer();
                progressDialog.dismiss();

                backToHome();

            }


            if (!isWifiEnabled) {
                connectCount++;
            } else {
                Log.d("dh", "updateWifiStatus connectToExistAp:" + cubeApplication.getSsid());
                // Without a stored SSID there is nothing to rejoin, so the page gives up
                // immediately.
                if (cubeApplication.getSsid() == null || cubeApplication.getSsid().equals("")) {
                    Log.d("dh", "updateWifiStatus ERROR:");
                    progressDialog.dismiss();
                    wifiHandler.disableStatusTimer();
                    backToHome();

                } else {
                    // The join is requested again on every report until the current network
                    // matches.
                    wifiHandler.connectToExistAp(cubeApplication.getSsid());
                    // WifiInfo.getSSID returns the name in double quotes, so the stored SSID is
                    // quoted for the comparison. For example, MyAp is compared as "MyAp" with its
                    // quotes.
                    if (currentWifiInfo.getSSID().equals("\"" + cubeApplication.getSsid() + "\"")) {
                        connectCount = 0;
                        isReconnect = false;
                        progressDialog.dismiss();
                        Log.d("dh", "updateWifiStatus wifiHandler.disableStatusTimer()");
                        wifiHandler.disableStatusTimer();
                        Log.d("dh", "updateWifiStatus connectToExistAp successful");

                    } else {
                        connectCount++;
                    }
                }


            }


        }
    }

    /**
     * Opens LostConnectionActivity as the root of a fresh task: CLEAR_TASK together with NEW_TASK
     * clears the existing back stack.
     */
    private void backToHome() {
        Log.d("dh", "updateWifiStatus CONNECT_TIMEOUT");
        Intent intent = new Intent();
        intent.setClass(context, LostConnectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs in again through CameraAPI. A reply other than "OK", or a request error, restores the
     * session key through restoreSessionkey.
     */
    private void loginRetry() {
        CameraAPI.getInstance().login(new Response.Listener<String>() {
            @Override
            public void onResponse(String status) {
                Log.d("dh", "login:" + status);
                if (!status.equals("OK")) {
                    Log.d("dh", "login fail:" + status);
                    CameraAPI.getInstance().restoreSessionkey();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("dh", "login fail:" + volleyError.getMessage());
                CameraAPI.getInstance().restoreSessionkey();
            }
        });
    }

    /**
     * Current position in the folder list, moved by swipes; -1 when the page was opened without
     * arguments.
     */
    public int getIndex() {
        return index;
    }


}
