/*
 * Drives the timelapse panel. Each method issues one camera action through the CameraAPI singleton
 * and updates the panel's record and menu buttons, its progress indicator and the shared record
 * timer from the Volley callbacks. A successful startRecord locks the menu and a successful
 * stopRecord unlocks it. A failed stop keeps the panel in that locked, checked state, while a
 * failed start returns it to idle. startCapture takes a still during recording.
 */
package com.dorrevex.cube.view.cameraviews.panel.presenter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraAction;
import com.dorrevex.cube.presenter.IPresenter;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.panel.ITimelapsePanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

public class TimelapsePanelPresenter implements IPresenter {

  private ITimelapsePanel targetView;
  private IViewFinderMenuHandler menuHandler;

  public TimelapsePanelPresenter(ITimelapsePanel targetView, IViewFinderMenuHandler menuHandler)
  {
    this.targetView = targetView;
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
        Log.d("dh", "startRecord record:"+response);
        // On OK the timer starts from zero, the record button stays usable to stop, and the menu
        // is disabled for the length of the recording.
        if(response.equals("OK"))
        {
          targetView.finishProgress();
          menuHandler.startRecordTimer(0);
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(false);
        }
        else
        {
          // Any non-OK reply returns the panel to idle: the button is unchecked and the menu is
          // enabled. Only 719 and 712 add an error message.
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
        // A network error gives the same idle state with no error message.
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
        // Only OK refreshes the thumbnail, re-enables the menu and stops the timer.
        if(response.equals("OK"))
        {
          menuHandler.updateLastOneThumbnail();
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          menuHandler.stopRecordTimer();
        }
        else
        {
          // On failure the panel stays as it was while recording: the button is checked, the menu
          // is disabled and the timer keeps running.
          targetView.setRecordButtonChecked(true);
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(false);
        }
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

  public void startCapture() {
    // Every reply refreshes the thumbnail and finishes progress whatever it says; a network error
    // only finishes progress.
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
