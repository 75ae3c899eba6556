/*
 * Extends ImageView to load its picture from a URL on a shared thread pool. While a download runs
 * it shows a spinning placeholder centered in the view, then restores the caller's scale type when
 * a result arrives. Results come back as Messages to a Handler bound to the thread that created
 * the view. Each request gets an increasing requestId, so only the latest request's answer is
 * applied. A listener can be told whether the download succeeded.
 */
package com.gt.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gt.common.http.CommonHttpClient;
import com.gt.common.thread.CachedThreadPool;
import com.dorrevex.cube.R;

/**
 * 说明：从网络获取图片并显示
 */
public class HttpImageView extends ImageView {

    /**
     * Message what codes sent from DownImageTask to imgReturnHandler.
     */
    private static final int DOWNLOAD_IMAGE_SUCCESS = 1;
    private static final int DOWNLOAD_IMAGE_FAIL = 2;
    /**
     * Shown for an empty or null URL and after a failed download.
     */
    private int errorResource = R.drawable.btn_arrow;
    private Bitmap bitmap;
    private ScaleType scaleType;
    /**
     * Set once any current response has been handled and never reset.
     */
    private boolean isDownloadFinish;
    private int requestId;
    /**
     * Guards the saved scale type: without it, a second call during loading would save CENTER as
     * the original.
     */
    private boolean isLoading;

    private OnImageDownloadFinishListener onImageDownloadFinishListener;


    public HttpImageView(Context context) {
        super(context);
    }


    public HttpImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public HttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 说明：通过图片的URL地址获取图片
     */
    public void setImageUrl(String imgUrl) {
        if (null != imgUrl && !"".equals(imgUrl)) {
            // Keeps only the part after an embedded "/http"; if "/http" starts at index 5, the URL
            // is cut from index 6.
            int httpIndex = imgUrl.indexOf("/http");
            if (httpIndex >= 0) {
                imgUrl = imgUrl.substring(httpIndex + 1);
            }
            // Must be incremented before the task is created, because the task copies requestId
            // when it is constructed.
            requestId++;
            DownImageTask downImageTask = new DownImageTask(imgUrl, imgReturnHandler);
            CachedThreadPool.addTask(downImageTask);
            if (!isLoading) {
                this.scaleType = getScaleType();
            }
            isLoading = true;
            setBackgroundDrawable(null);
            setScaleType(ScaleType.CENTER);
            setImageResource(R.drawable.ico_privacy_password_point);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_big_progress);
            startAnimation(animation);
        } else {
            setImageResource(errorResource);
        }
    }

    /**
     * 说明：向用户返回图片的handler
     */
    private Handler imgReturnHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Drops responses from superseded requests; the latest request's reply still arrives
            // and is handled.
            if (msg.arg1 != requestId) {
                return;
            }
            isLoading = false;
            HttpImageView.this.setAnimation(null);
            HttpImageView.this.setScaleType(scaleType);
            switch (msg.what) {
                case DOWNLOAD_IMAGE_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // A null bitmap on success leaves the placeholder showing and skips the
                    // listener, though the finish flag is still set.
                    if (null != bitmap) {
                        HttpImageView.this.bitmap = bitmap;
                        HttpImageView.this.setImageBitmap(bitmap);
                        if (null != onImageDownloadFinishListener) onImageDownloadFinishListener.onImageDownloadFinish(HttpImageView.this, true);
                    }
                    break;
                case DOWNLOAD_IMAGE_FAIL:
                    Log.d("download img error ", "download img error ");
                    HttpImageView.this.setImageResource(errorResource);
                    if (null != onImageDownloadFinishListener) onImageDownloadFinishListener.onImageDownloadFinish(HttpImageView.this, false);
                    break;
            }
            isDownloadFinish = true;
        }
    };

    /**
     * 说明：从网络下载图片的任务
     */
    private class DownImageTask implements Runnable
    {
        private String imgUrl;
        private Handler handler;
        /**
         * Snapshot of the view's counter at construction, echoed back in arg1.
         */
        private final int requestId = HttpImageView.this.requestId;

        public DownImageTask(String imgUrl, Handler handler)
        {
            this.handler = handler;
            this.imgUrl = imgUrl;
        }

        @Override
        public void run()
        {
            CommonHttpClient httpClient = new CommonHttpClient(imgUrl, getContext(), null);

            // Any exception from the HTTP client becomes a fail message carrying the same
            // requestId.
            try
            {
                Bitmap bitmap = httpClient.getBitmap();
                Message msg = handler.obtainMessage(DOWNLOAD_IMAGE_SUCCESS, requestId, 0, bitmap);
                msg.sendToTarget();
            }
            catch (Exception e)
            {
                Message msg = handler.obtainMessage(DOWNLOAD_IMAGE_FAIL, requestId, 0);
                msg.sendToTarget();
            }

        }
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setOnImageDownloadFinishListener(OnImageDownloadFinishListener onImageDownloadFinishListener) {
        this.onImageDownloadFinishListener = onImageDownloadFinishListener;
    }

    public boolean isDownloadFinish() {
        return isDownloadFinish;
    }

    public interface OnImageDownloadFinishListener {
        void onImageDownloadFinish(HttpImageView imageView, boolean downloadSuccess);

    }
}
