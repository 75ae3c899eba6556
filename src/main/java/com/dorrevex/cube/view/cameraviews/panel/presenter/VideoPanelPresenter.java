/*
 * Drives the video panel by sending record, stop and capture actions through the CameraAPI
 * singleton and mapping each Volley reply onto the panel's buttons, progress indicator and the
 * record timer held by the menu handler. startRecord and stopRecord keep the buttons in one of two
 * states. Recording means a checked record button and a disabled menu; idle means an unchecked
 * button and an enabled menu. A failed start falls back to idle, and a failed stop stays in the
 * recording state.
 */
package com.dorrevex.cube.view.cameraviews.panel.presenter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraAction;
import com.dorrevex.cube.presenter.IPresenter;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.panel.IVideoPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

public class VideoPanelPresenter implements IPresenter{


  private IVideoPanel targetView;
  private IViewFinderMenuHandler menuHandler;


  public VideoPanelPresenter(IVideoPanel photoPanel, IViewFinderMenuHandler menuHandler)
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

  public void startRecord() {
    CameraAPI.getInstance().setCameraAction(CameraAction.VIDEO_RECORD, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("dh", "startRecord record");
        // On OK the panel enters its recording state and the timer starts counting from zero.
        if(response.equals("OK"))
        {
          targetView.finishProgress();
          menuHandler.startRecordTimer(0);
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(false);
        }
        else
        {
          // Every non-OK reply restores the idle state first. The CARD_FULL or SESSION_INVALID
          // error is shown only for 719 or 712, and other codes show none.
          targetView.setRecordButtonChecked(false);
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          targetView.finishProgress();

          if(response.equals("719"))
          {
            Log.d("dh","startRecord record 719");
            targetView.showError(PanelErrorType.CARD_FULL);
          }
          else if(response.equals("712"))
          {
            Log.d("dh","startRecord record 712");
            targetView.showError(PanelErrorType.SESSION_INVALID);
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A network error restores the idle state without showing an error.
        Log.d("dh", "startRecord error:"+error.getMessage());
        targetView.setRecordButtonChecked(false);
        targetView.setRecordButtonEnable(true);
        targetView.setMenuButtonEnable(true);
        targetView.finishProgress();
      }
    });
  }

  public void stopRecord() {

    CameraAPI.getInstance().setCameraAction(CameraAction.VIDEO_STOP, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("dh", "stopRecord:"+response);
        // Only OK leaves the recording state: the buttons are enabled, the thumbnail is refreshed
        // and the timer is stopped.
        if(response.equals("OK"))
        {
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          menuHandler.updateLastOneThumbnail();
          menuHandler.stopRecordTimer();
        }
        else
        {
          // A failed reply keeps the checked button, the disabled menu and the running timer, so
          // the user can try to stop again.
          targetView.setRecordButtonChecked(true);
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(false);
        }
        // Progress finishes for every reply.
        targetView.finishProgress();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh", "stopRecord error:"+error.getMessage());
        targetView.setRecordButtonChecked(true);
        targetView.setRecordButtonEnable(true);
        targetView.setMenuButtonEnable(false);
        targetView.finishProgress();
      }
    });
  }

  public void startCapture()
  {
    // A capture during recording refreshes the thumbnail for any reply, even a non-OK one, and
    // finishes progress; a network error only finishes progress.
    CameraAPI.getInstance().setCameraAction(CameraAction.CAMERA_CAPTURE, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("dh", "startCapture in recording:"+response);
        menuHandler.updateLastOneThumbnail();
        targetView.finishProgress();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh", "startCapture error  in recording:"+error.getMessage());
        targetView.finishProgress();
      }
    });
  }

}
