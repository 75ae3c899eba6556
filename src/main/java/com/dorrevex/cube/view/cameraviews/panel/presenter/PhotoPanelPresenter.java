/*
 * Drives the photo panel by sending mode and action requests through the CameraAPI singleton and
 * updating the panel from Volley's reply and error callbacks. A single capture disables the
 * panel's buttons until the reply arrives. Burst shooting is a chain: setBurstMode switches the
 * camera mode, then either startBurstCapture runs, whose success starts a 100 ms counter, or
 * leaveBurstMode runs. The burstCount field is shared by setBurstMode, which zeroes it, and the
 * ticking task, which raises it.
 */
package com.dorrevex.cube.view.cameraviews.panel.presenter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraAction;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.presenter.IPresenter;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.panel.IPhotoPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

public class PhotoPanelPresenter implements IPresenter{

  /**
   * The panel must also be a support-library Fragment, because startBurstCount casts it to reach
   * its Activity.
   */
  private IPhotoPanel targetView;

  private IViewFinderMenuHandler menuHandler;
  /**
   * Only an OK reply to setBurstMode resets this, so calling startBurstCount again without it
   * continues from the old value.
   */
  private int burstCount = 0;

  public PhotoPanelPresenter(IPhotoPanel photoPanel, IViewFinderMenuHandler menuHandler)
  {
    targetView = photoPanel;
    this.menuHandler = menuHandler;
  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {

  }


  /**
   * Streaming restarts and progress finishes on every outcome: an OK reply, any other reply, or a
   * network error.
   */
  public void setBurstMode() {
    CameraAPI.getInstance().changeCameraMode(CameraMode.BURST, new Response.Listener<String>() {
      @Override
      public void onResponse(String res) {
        if(res.equals("OK"))
        {
          burstCount = 0;
          Log.d("dh","setBurstMode");
          // The long press is checked when the reply arrives, so a finger still down starts the
          // burst; otherwise the camera goes back to CAMERA mode.
          if (targetView.isCaptureLongPressed()) {
            startBurstCapture();
          } else {
            leaveBurstMode();
          }
          targetView.startStreaming();
          targetView.finishProgress();
        }
        else
        {
          Log.d("dh","setBurstMode error:" + res);
          targetView.startStreaming();
          targetView.finishProgress();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh","setBurstMode error:" + error.getMessage());
        targetView.startStreaming();
        targetView.finishProgress();
      }
    });
  }

  /**
   * Success refreshes the last thumbnail and starts the on-screen count; a failed reply or error
   * is only logged, so no count starts.
   */
  public void startBurstCapture() {

    CameraAPI.getInstance().setCameraAction(CameraAction.CAMERA_CAPTURE, new Response.Listener<String>() {
      @Override
      public void onResponse(String res) {
        if(res.equals("OK"))
        {
          Log.d("dh","startBurstCapture");
          menuHandler.updateLastOneThumbnail();
          startBurstCount();
        }
        else
        {
          Log.d("dh","startBurstCapture error:" + res);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh","startBurstCapture error:" + error.getMessage());
      }
    });

  }

  /**
   * Ends the burst on the camera: back in photo mode, a tap takes one photo again.
   */
  public void leaveBurstMode() {
    CameraAPI.getInstance().changeCameraMode(CameraMode.CAMERA, new Response.Listener<String>() {
      @Override
      public void onResponse(String res) {
        Log.d("dh","leaveBurstMode:" + res);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh","leaveBurstMode error:" + error.getMessage());
      }
    });
  }

  public void startBurstCount()
  {
    // new Handler() binds to the calling thread's Looper, so this needs a thread that has one, and
    // every tick runs there.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Trace: ticks at 100 to 1000 ms give counts 1 to 10, each shown and rescheduled; the tick
        // at 1100 ms gives 11, which is neither shown nor rescheduled.
        burstCount++;
        Activity activity = ((Fragment) targetView).getActivity();
        // With the fragment detached nothing is shown and no further tick is posted, which ends
        // the chain.
        if(activity!=null)
        {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (burstCount <= 10) {
                  targetView.setBurstCount(burstCount);
                } else {
                  handler.removeCallbacks(this);
                }
              }
            });
            // stop ticking once the burst count limit has been passed
            if (burstCount <= 10) {
              handler.postDelayed(this, 100);
            }
        }
      }
    }, 100);
  }

  public void startCapture()
  {
    // Disabled before the request so that no capture, menu or album action can start while the
    // reply is pending.
    targetView.setCaptureButtonEnable(false);
    targetView.setMenuButtonEnable(false);
    targetView.setAlbumButtonEnable(false);

    CameraAPI.getInstance().setCameraAction(CameraAction.CAMERA_CAPTURE,new Response.Listener<String>() {
      @Override
      public void onResponse(String respouse) {
        Log.d("dh","startCapture:"+respouse);
        if(respouse.equals("OK"))
        {
          menuHandler.updateLastOneThumbnail();
          targetView.setCaptureButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          targetView.setAlbumButtonEnable(true);
          targetView.finishProgress();

        }
        else if(respouse.equals("719"))
        {
          targetView.setCaptureButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          targetView.setAlbumButtonEnable(true);
          targetView.finishProgress();
          targetView.showError(PanelErrorType.CARD_FULL);
        }
        else if(respouse.equals("712"))
        {
          targetView.showError(PanelErrorType.SESSION_INVALID);
        }
        else
        {
          targetView.setCaptureButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          targetView.setAlbumButtonEnable(true);
          targetView.finishProgress();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh","startCapture error");
        targetView.setCaptureButtonEnable(true);
        targetView.setMenuButtonEnable(true);
        targetView.setAlbumButtonEnable(true);
        targetView.finishProgress();
      }
    });
  }
}
