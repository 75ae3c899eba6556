/*
 * Drives the slow-motion panel. Each method sends one camera action through the CameraAPI
 * singleton and sets the panel's buttons, its progress and the record timer from the Volley reply.
 * startRecord and stopRecord form a pair with mirrored failure states: a failed start leaves the
 * panel idle, and a failed stop leaves it in its recording state. startCapture takes a still
 * during recording and treats every reply alike.
 */
package com.dorrevex.cube.view.cameraviews.panel.presenter;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.model.api.CameraAPI;
import com.dorrevex.cube.model.api.argument.CameraAction;
import com.dorrevex.cube.presenter.IPresenter;
import com.dorrevex.cube.view.cameraviews.IViewFinderMenuHandler;
import com.dorrevex.cube.view.cameraviews.panel.ISlowMotionPanel;
import com.dorrevex.cube.view.cameraviews.panel.impl.PanelErrorType;

public class SlowMotionPanelPresenter implements IPresenter {

  private ISlowMotionPanel targetView;
  private IViewFinderMenuHandler menuHandler;

  public SlowMotionPanelPresenter(ISlowMotionPanel targetView,IViewFinderMenuHandler menuHandler)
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

  /**
   * On OK the timer starts from zero and the record button is enabled again; the menu button is
   * not touched, so it keeps the state the caller gave it.
   */
  public void startRecord() {
    CameraAPI.getInstance().setCameraAction(CameraAction.VIDEO_RECORD, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("dh", "startRecord record:"+response);
        if(response.equals("OK"))
        {
          targetView.finishProgress();
          menuHandler.startRecordTimer(0);
          targetView.setRecordButtonEnable(true);
        }
        else
        {
          // Any non-OK reply unchecks the record button and re-enables the menu. Only 719 and 712
          // also show an error; other codes show nothing.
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
        // A network error restores the same idle state as a failed reply, but shows no error.
        Log.d("dh", "startRecord error:"+error.getMessage());
        targetView.setRecordButtonEnable(true);
        targetView.setRecordButtonChecked(false);
        targetView.setMenuButtonEnable(true);
        targetView.finishProgress();
      }
    });
  }

  /**
   * On OK the thumbnail is refreshed, both buttons are enabled and the record timer is stopped.
   */
  public void stopRecord() {
    CameraAPI.getInstance().setCameraAction(CameraAction.VIDEO_STOP, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("dh", "stopRecord:"+response);
        if(response.equals("OK"))
        {
          menuHandler.updateLastOneThumbnail();
          targetView.setRecordButtonEnable(true);
          targetView.setMenuButtonEnable(true);
          menuHandler.stopRecordTimer();
        }
        else
        {
          // A failed reply keeps the record button checked and the menu disabled, and it leaves
          // the timer running.
          targetView.setRecordButtonEnable(true);
          targetView.setRecordButtonChecked(true);
          targetView.setMenuButtonEnable(false);
        }
        // Progress finishes for every reply, whether OK or not.
        targetView.finishProgress();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("dh", "stopRecord error:"+error.getMessage());
        targetView.setRecordButtonEnable(true);
        targetView.setRecordButtonChecked(true);
        targetView.setMenuButtonEnable(false);
        targetView.finishProgress();
      }
    });
  }

  public void startCapture() {

    // Any reply, even a non-OK one, refreshes the thumbnail and finishes progress with no error
    // shown; a network error only finishes progress.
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
