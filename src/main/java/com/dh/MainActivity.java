/*
 * Shows two independent RTSP streams, each drawn into its own SurfaceView. A connect button reads
 * its URL field, shuts down any client already running for that view, then builds a new
 * RtspClient, gives it the view's current surface and starts it. onPause shuts both clients down
 * and onResume restarts nothing, so streams come back only on another button press. A
 * ServiceConnection keeps an RTMP service interface taken from the binder while connected.
 */
package com.dh;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dh.lib.rtsp.RtspClient;
import com.dh.research.sample.dh.rtspclient.R;

import sample.dh.mobilenetworkbridge.IRtmpInterface;

/**
 * Two rtsp streams in one activity.
 */
@SuppressWarnings("all")
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback{
    /**
     * Fields pair by position: the above view, holder, button, URL field and client belong
     * together, and likewise the under set.
     */
    private SurfaceView mSurfaceAboveView;
    private SurfaceView mSurfaceUnderView;
    private SurfaceHolder mSurfacAboveHolder;
    private SurfaceHolder mSurfaceUnderHolder;

    private Button connectBtnAbove, connectBtnUnderneath;
    private EditText aboveUrlText, underUrlText;

    private RtspClient aboveRtspClient;
    private RtspClient underRtspClient;

    /**
     * Set from the binder in onServiceConnected and cleared to null on disconnect.
     */
    private IRtmpInterface rtmpService;
    private String RTMP_PUSH_URL = "rtmp://rtmp-api.facebook.com:80/rtmp/YOUR_STREAM_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();
        setListener();

        // Both surfaces share this activity as their callback. The callbacks only log; each
        // RtspClient is handed its view's surface when its button connects it.
        mSurfacAboveHolder = mSurfaceAboveView.getHolder();
        mSurfacAboveHolder.addCallback(this);

        mSurfaceUnderHolder = mSurfaceUnderView.getHolder();
        mSurfaceUnderHolder.addCallback(this);
    }
    private void setListener() {
        // Both fields start with the same URL, so both views show the same stream until one is
        // edited.
        aboveUrlText.setText("rtsp://203.0.113.1/liveRTSP/v1");
        underUrlText.setText("rtsp://203.0.113.1/liveRTSP/v1");

        connectBtnAbove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old client is shut down and dropped first, so each view has at most one
                // client.
                if (aboveRtspClient != null){
                    aboveRtspClient.shutdown();
                    aboveRtspClient = null;
                }
                String rtspUrl =  aboveUrlText.getText().toString();
                aboveRtspClient = new RtspClient(rtspUrl);
                // The surface is read from the holder at click time, so the client gets whatever
                // surface the view holds at that moment.
                aboveRtspClient.setSurface(mSurfacAboveHolder.getSurface());
                aboveRtspClient.start();
            }
        });

        connectBtnUnderneath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (underRtspClient != null){
                    underRtspClient.shutdown();
                    underRtspClient = null;
                }
                String rtspUrl =  underUrlText.getText().toString();
                underRtspClient = new RtspClient(rtspUrl);
                underRtspClient.setSurface(mSurfaceUnderHolder.getSurface());
                underRtspClient.start();
            }
        });
    }

    /**
     * Must run before setListener and the holder calls in onCreate, which use the views found
     * here.
     */
    private void findViews() {
        mSurfaceAboveView = (SurfaceView) findViewById(R.id.StreamView01);
        mSurfaceUnderView = (SurfaceView) findViewById(R.id.StreamView02);

        connectBtnAbove = (Button) findViewById(R.id.connectButton01);
        connectBtnUnderneath = (Button) findViewById(R.id.connectButton02);

        aboveUrlText = (EditText) findViewById(R.id.url01);
        underUrlText = (EditText) findViewById(R.id.url02);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clients are shut down and nulled so a later connect click builds a new one instead of
        // shutting down the same client twice.
        if (aboveRtspClient != null){
            aboveRtspClient.shutdown();
            aboveRtspClient = null;
        }
        if (underRtspClient != null){
            underRtspClient.shutdown();
            underRtspClient = null;
        }
    }

    /**
     * A destroyed surface does not shut down the client that was given it; only a button click or
     * onPause does.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("dh", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("dh", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("dh", "surfaceDestroyed");
    }

    /**
     * Keeps the binder as an IRtmpInterface while the service is connected; rtmpService is null
     * before the first connection and after a disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Toast.makeText(MainActivity.this, "Service connected", Toast.LENGTH_SHORT).show();
            rtmpService = IRtmpInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Toast.makeText(MainActivity.this, "Service disconnected", Toast.LENGTH_SHORT).show();
            rtmpService = null;
        }
    };
}
