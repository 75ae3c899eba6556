/*
 * Drives a camera over plain HTTP. Each method builds a query URL on one of the camera's CGI
 * endpoints, queues it on a single Volley queue and passes the parsed result or a VolleyError to
 * the caller's listeners. init must run before any request, because it creates the queue, the
 * main-thread Handler and the global ImageLoader setup that the other methods use. Multi-step jobs
 * (paged file listing, thumbnails, downloads and deletes) run as chains: each success callback
 * starts the next step and tracks its position in counters and flags on this instance or on the
 * chaining listener. login keeps the session key both in the static SESSION_KEY and in shared
 * preferences, and restoreSessionkey reloads it from there. Downloads and bitmap decodes share one
 * single-thread executor, so they run one after another.
 */
package com.dorrevex.cube.model.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorrevex.cube.model.api.argument.CameraAction;
import com.dorrevex.cube.model.api.argument.CameraMode;
import com.dorrevex.cube.model.api.argument.FileFormat;
import com.dorrevex.cube.model.api.argument.LightFrequency;
import com.dorrevex.cube.model.api.argument.LoopingVideo;
import com.dorrevex.cube.model.api.argument.PhotoResolution;
import com.dorrevex.cube.model.api.argument.TimelapseInterval;
import com.dorrevex.cube.model.api.argument.TimestampEnable;
import com.dorrevex.cube.model.api.argument.VideoClipTime;
import com.dorrevex.cube.model.api.argument.VideoResolution;
import com.dorrevex.cube.model.api.request.GetFileInfoRequest;
import com.dorrevex.cube.model.api.request.GetSettingRequest;
import com.dorrevex.cube.model.api.request.LoginRequest;
import com.dorrevex.cube.model.api.request.MultipartEntity;
import com.dorrevex.cube.model.api.request.MultipartRequest;
import com.dorrevex.cube.model.api.request.SetCommandRequest;
import com.dorrevex.cube.model.pojo.FileInfo;
import com.dorrevex.cube.model.pojo.FileInfoResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraAPI {

    /**
     * Empty until login or restoreSessionkey sets it. login copies it from the response map and
     * restoreSessionkey from shared preferences. It is volatile, so a value written on the thread
     * that delivers the login response is visible to every other thread that reads it.
     */
    public volatile static String SESSION_KEY = "";
    /**
     * The camera's address, the one setting every camera URL is built from: the system property
     * cube.camera.host, or the camera's own 192.72.1.1.
     */
    public final static String CAMERA_HOST = System.getProperty("cube.camera.host", "192.72.1.1");
    /**
     * Base of every camera URL in this class. It is plain HTTP with no port given, so the standard
     * HTTP port 80 is used.
     */
    public final static String IP_ADDRESS = "http://" + CAMERA_HOST;
    /**
     * Every request built here uses DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1): 30 seconds per
     * attempt and no retries. The backoff multiplier of 1 never comes into play, and a timeout
     * goes straight to the error listener.
     */
    private final int DEFAULT_TIMEOUT_MS = 30000;
    private final String DEFAULT_CACHE_DIR = "cube";
    
    private static final String apiUrl = IP_ADDRESS + "/cgi-bin/Config.cgi?";
    /**
     * POST target of fwUpdate2; startToFlash calls the same script with action=flash.
     */
    private static final String fwUpdateUrl = IP_ADDRESS +"/cgi-bin/FWupload.cgi?";
    /**
     * Fixed query that getCameraAlert sends; it reads the single property Camera.Menu.Alert.
     */
    private static final String alertUrl = IP_ADDRESS + "/cgi-bin/Alert.cgi?action=get&property=Camera.Menu.Alert";

    /**
     * Each queued request carries one of these tags so that cancelAllTask can drop requests by
     * kind. Volley's cancelAll compares tags by identity, so requests must be tagged with these
     * constants rather than with equal strings built elsewhere.
     */
    private static final String GET_TASK = "GET_TASK";
    private static final String SET_TASK = "SET_TASK";
    private static final String UPLOAD_TASK = "UPLOAD_TASK";

    /**
     * Created in init. Every request method dereferences it, so calling one before init throws
     * NullPointerException.
     */
    private RequestQueue volleyQueue;
    /**
     * A thumbnail fetch queued while a download is running waits until that download ends.
     */
    private Executor executor = Executors.newFixedThreadPool(1);
    private Executor thumbnailExecutor = Executors.newScheduledThreadPool(1);

    /**
     * Bound to the main looper in init. getBitmapThumbnail posts its results through it, so its
     * listeners run on the UI thread.
     */
    private Handler mainHandler;
    private Context context;
    /**
     * Paging state of the list overload of getFileInfo: from is the next offset, count is the page
     * size and amount is the number of entries in the last page.
     */
    private int amount = 0;
    private int from = 0;
    private int count = 100;
    /**
     * Reset by the list overload of getThumbnailByCache and used there only to pick the first
     * entry. Each chain then advances a counter of its own inside its listener.
     */
    private int thumbnailCount = 0;
    /**
     * Cleared by stopAllThumbnailTask. The thumbnail chain reads it under the list's lock before
     * it stores a bitmap or starts the next load.
     */
    private boolean isGetThumbnails = false;
    /**
     * Position and run flag of the download chain in the list overload of getFile. Unlike the
     * thumbnail chain, this counter lives on the instance, so starting a second batch resets it
     * for the first.
     */
    private int downloadCount=0;
    private boolean isDownload=false;
    /**
     * Position and run flag of the delete chain in the list overload of deleteFile. Like
     * downloadCount, it is shared across batches.
     */
    private int deleteCount = 0;
    private boolean isDelete = false;
    /**
     * Set by cancelDownloadTask and checked before every buffer write in getFile. Each getFile
     * call clears it when it starts.
     */
    private boolean isStopDownload=false;

    /**
     * Holder idiom: the JVM initialises this class once, on the first getInstance call, so every
     * caller gets the same instance without explicit locking.
     */
    private static class SingletonHolder {
        private static CameraAPI instance = new CameraAPI();
    }

    public static CameraAPI getInstance() {
        return SingletonHolder.instance;
    }

    private void CameraAPI() {

    }

    /**
     * Builds the shared state that the other methods need. Calling it again replaces the Volley
     * queue, and requests still on the old queue can no longer be cancelled by cancelAllTask.
     */
    public void init(Context context) {
        Log.d("dh", "CameraAPI init:");
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());

        // The HurlStack subclass adjusts every connection Volley opens. Redirects are not
        // followed, so a 3xx reply is not chased to another address. Accept-Encoding is set to an
        // empty value in place of the compressed encoding HttpURLConnection would otherwise
        // request.
        volleyQueue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("Accept-Encoding", "");
                return connection;
            }
        });
        Log.d("dh", "volleyQueue:" + volleyQueue);

        // Defaults for every ImageLoader call that has no options of its own. Decoded images stay
        // in the memory cache, so the single-address overload of getThumbnailByCache serves
        // repeated addresses from memory. A pool of one thread makes image loads run one at a
        // time.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(1)
                .build();
        ImageLoader.getInstance().init(config);
    }

    //-------------------------Base -----------------------------------

    public void restoreSessionkey(){
        // Needs init to have set context. Returns the key saved by the last successful login, or
        // an empty string when none was saved.
        SESSION_KEY = PreferenceManager.getDefaultSharedPreferences(context).getString("SESSION_KEY","");
    }

    /**
     * Logs in with fixed credentials in the query string. LoginRequest delivers a map: its
     * SESSION_KEY entry becomes the session key, and its RESPONSE_KEY entry is what the caller's
     * listener receives.
     */
    public void login(final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        final String url = IP_ADDRESS + "/cgi-bin/User.cgi?action=login&user=admin&pass=admin";
        LoginRequest loginRequest = new LoginRequest(Request.Method.GET, url,
                new Response.Listener<Map<String, String>>() {
                    @Override
                    public void onResponse(Map<String, String> map) {
                        SESSION_KEY = map.get("SESSION_KEY");
                        // commit writes synchronously, so the key is on disk before the caller
                        // hears of success. A later restoreSessionkey, even after a restart, finds
                        // it.
                        SharedPreferences.Editor prefs =  PreferenceManager.getDefaultSharedPreferences(context).edit();
                        prefs.putString("SESSION_KEY",SESSION_KEY);
                        prefs.commit();
                        Log.d("dh", "onResponse:get cookie ok");
                        listener.onResponse(map.get("RESPONSE_KEY"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dh", "onErrorResponse get cookie error:" + error.getMessage());
                        Log.d("dh", "onErrorResponse get cookie error:" + error.networkResponse);
                        Log.d("dh", "onErrorResponse get cookie error:" + error.fillInStackTrace().toString());
                        errorListener.onErrorResponse(error);
                    }
                });

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        loginRequest.setShouldCache(false);
        loginRequest.setTag(GET_TASK);
        volleyQueue.add(loginRequest);
    }

    /**
     * Tagged SET_TASK, so cancelAllTask also drops a pending logout.
     */
    public void logout(final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        final String url = IP_ADDRESS + "/cgi-bin/User.cgi?action=logout";
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void getCameraSetting(final Response.Listener<Map<String, String>> listener, final Response.ErrorListener errorListener) {
        // The wildcard asks for all Camera.* properties in one reply, which GetSettingRequest
        // delivers as a name-to-value map.
        final String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=get&property=Camera.*";
        GetSettingRequest streamingSettingRequest = new GetSettingRequest(Request.Method.GET, url, listener, errorListener);
        streamingSettingRequest.setShouldCache(false);
        streamingSettingRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        streamingSettingRequest.setTag(GET_TASK);
        volleyQueue.add(streamingSettingRequest);
    }

    /**
     * Puts one property parameter per name, in list order, into a single get request. For ["A",
     * "B"] the URL ends in action=get&property=A&property=B, and an empty list sends just
     * action=get. Names are appended unencoded, so they must already be valid in a query string.
     */
    public void getCameraInfo(List<String> CmdList, final Response.Listener<Map<String,String>> listener, final Response.ErrorListener errorListener) {
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(IP_ADDRESS);
        urlSb.append("/cgi-bin/Config.cgi?");
        urlSb.append("action=get");
        for (String Cmd: CmdList) {
            urlSb.append("&property=");
            urlSb.append(Cmd);
        }
        String url = urlSb.toString();
        GetSettingRequest streamingSettingRequest = new GetSettingRequest(Request.Method.GET, url, listener, errorListener);
        streamingSettingRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        streamingSettingRequest.setShouldCache(false);
        streamingSettingRequest.setTag(GET_TASK);
        volleyQueue.add(streamingSettingRequest);
    }

    public void getCameraAlert(final Response.Listener<Map<String,String>> listener, final Response.ErrorListener errorListener) {
        final String url = alertUrl;
        GetSettingRequest streamingSettingRequest = new GetSettingRequest(Request.Method.GET, url, listener, errorListener);
        streamingSettingRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        streamingSettingRequest.setShouldCache(false);
        streamingSettingRequest.setTag(GET_TASK);
        Log.d("dh", "getCameraAlert");
        volleyQueue.add(streamingSettingRequest);
    }

    /**
     * These options replace init's defaults for this call. RGB_565 uses 2 bytes per pixel instead
     * of 4, and no memory caching is requested, so a large picture is decoded afresh each time.
     */
    public void getLargeImage(String url, final ImageLoadingListener imageLoadingListener) {
        Log.d("dh", "get Image url:" + url);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().loadImage(url, options, imageLoadingListener);
    }

    /**
     * Only clears the flag, so a load already in flight still finishes. Its completion is then
     * neither stored nor forwarded. A failure is still forwarded, because that happens before the
     * flag is checked. In both cases no next load starts.
     */
    public void stopAllThumbnailTask(){
        isGetThumbnails =false;
    }

    /**
     * Loads thumbnails for list one at a time. Each load starts from the callback of the previous
     * one. The URL is the entry's path prefixed with "/thumb". Each chain keeps its own index, so
     * an earlier chain still running goes on through its own list. The chain ends after the last
     * entry, after a cancel (onLoadingCancelled does not advance), or once stopAllThumbnailTask has
     * cleared isGetThumbnails.
     */
    public synchronized void getThumbnailByCache(final List<FileInfo> list, final ImageLoadingListener listener) {
        // Locks the list so that the chain's reads of size and entries don't interleave with other
        // code that locks the list while changing it. The callbacks take the same lock.
        synchronized (list) {
            isGetThumbnails = true;
            thumbnailCount = 0;
            // An empty list starts nothing and calls no listener method.
            if(list.size()>0) {
                String url = IP_ADDRESS + "/thumb" + list.get(thumbnailCount).getUrl();
                Log.d("dh", "getThumbnailByCache url:" + url);

                getThumbnailByCache(url, new ImageLoadingListener() {
                    // This chain's own index into list: a chain started meanwhile can't move it.
                    private int thumbnailCount = 0;

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure is passed on first and then skipped: the entry keeps no
                        // thumbnail and the chain moves on. With three entries and the second
                        // failing, the counter goes from 1 to 2 and the third entry is requested.
                        listener.onLoadingFailed(imageUri, view, failReason);

                        synchronized (list) {
                            if (isGetThumbnails) {
                                int size = list.size();
                                Log.d("dh", "thumbnailCount:" + thumbnailCount + "size:" + size);
                                // Guards against a list that shrank since the load began. If the
                                // counter is no longer below size, the chain stops without
                                // touching the list.
                                if (thumbnailCount < size) {
                                    thumbnailCount++;
                                    if (thumbnailCount < size) {
                                        String url = IP_ADDRESS + "/thumb" + list.get(thumbnailCount).getUrl();
                                        // Passing this keeps the same listener, and with it the
                                        // same counter, for the next entry. Java monitors are
                                        // reentrant, so if the loader answers from its memory
                                        // cache on this thread, the nested callback can enter the
                                        // synchronized block again.
                                        getThumbnailByCache(url, this);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d("dh", "onLoadingComplete url into:" + imageUri);
                        synchronized (list) {
                            if (isGetThumbnails) {
                                int size = list.size();
                                Log.d("dh", "thumbnailCount:" + thumbnailCount + "size:" + size);
                                if (thumbnailCount < size) {
                                    // The bitmap goes to the entry the counter points at, which is
                                    // the one whose address was requested, as long as the list
                                    // hasn't been reordered in the meantime. The caller's listener
                                    // hears of it only after it is stored.
                                    list.get(thumbnailCount).setThumbnail(loadedImage);
                                    listener.onLoadingComplete(imageUri, view, loadedImage);

                                    thumbnailCount++;
                                    if (thumbnailCount < size) {
                                        String url = IP_ADDRESS + "/thumb" + list.get(thumbnailCount).getUrl();
                                        getThumbnailByCache(url, this);
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                });
            }
        }
    }

    /**
     * No options are given, so init's defaults apply and a thumbnail already in the memory cache
     * is delivered without going to the camera.
     */
    public void getThumbnailByCache(final String url, final ImageLoadingListener listener) {
        Log.d("dh", "getThumbnail url:"+ url);
        // Each load gets a target of its own: loadImage names its target by the address, so two loads
        // of one address at once (two chains) would cancel or silently drop one another.
        ImageLoader.getInstance().displayImage(url, new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP), listener);
    }

    /**
     * Fetches and decodes one image on the shared executor, then posts either the bitmap or a
     * VolleyError to the main thread. A stream that decodes to null also counts as an error.
     */
    public void getBitmapThumbnail(final String imgUrl, final Response.Listener<Bitmap> listener, final Response.ErrorListener errorListener){
        executor.execute(new Runnable() {
            // A field rather than a local so that the posted Runnable can read it; a reassigned
            // local couldn't be captured.
            Bitmap bitmap=null;

            @Override
            public void run() {
                try {
                    Log.d("dh", "getBitmapThumbnail imgUrl:" + imgUrl);

                    URL url = new URL(imgUrl);
                    InputStream is = url.openConnection().getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height, a quarter of the pixels: a 320 by 240
                    // image arrives as 160 by 120.
                    options.inSampleSize = 2;

                    try {
                        bitmap = BitmapFactory.decodeStream(bis, null, options);
                    } finally {
                        bis.close();
                    }

                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(bitmap);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VolleyError volleyError = new VolleyError();
                                errorListener.onErrorResponse(volleyError);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    // MalformedURLException is an IOException, so it must be caught first. All
                    // three branches do the same thing: they deliver a plain VolleyError carrying
                    // the original stack trace on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            VolleyError volleyError = new VolleyError();
                            volleyError.setStackTrace(e.getStackTrace());
                            e.printStackTrace();
                            errorListener.onErrorResponse(volleyError);
                        }
                    });
                } catch (IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            VolleyError volleyError = new VolleyError();
                            volleyError.setStackTrace(e.getStackTrace());
                            e.printStackTrace();
                            errorListener.onErrorResponse(volleyError);
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            VolleyError volleyError = new VolleyError();
                            volleyError.setStackTrace(e.getStackTrace());
                            e.printStackTrace();
                            errorListener.onErrorResponse(volleyError);
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects the whole DCIM listing by fetching pages of 70 and hands one list to the listener.
     * Each response adds its entries, and a full page triggers the next request from this same
     * listener. For 150 files the pages return 70, 70 and 10 entries, from moves through 0, 70,
     * 140 and 150, and the short third page ends the chain. When the total is an exact multiple of
     * 70, one extra page is requested after the last full one.
     */
    public void getFileInfo(FileFormat fileformat, final Response.Listener<ArrayList<FileInfo>> listener, final Response.ErrorListener errorListener) {
        from = 0;
        count= 70;
        final ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
        Log.d("dh","from:"+from+",count:"+count);
        getFileInfo(FileFormat.ALL, from, count, new Response.Listener<FileInfoResponse>() {
            @Override
            public void onResponse(FileInfoResponse resp) {
                // A missing response or missing amount ends the listing with whatever has been
                // collected, possibly an empty list. A non-numeric amount makes parseInt throw
                // instead.
                if(resp!= null && resp.getAmount() !=null) {
                    amount = Integer.parseInt(resp.getAmount());
                    Log.d("dh", "resp.getFileList():" + resp.getFileList().size());
                    for (FileInfo fi : resp.getFileList()) {
                        fileList.add(fi);
                    }
                    Log.d("dh","amount:"+amount+",count:"+count+"from:"+from);

                    // a full page means more files may follow
                    from = from + amount;
                    if (amount == count) {
                        // Reusing this listener keeps appending to the same fileList. An error on
                        // any page goes straight to errorListener, and the pages gathered so far
                        // are never delivered.
                        getFileInfo(FileFormat.ALL, from, count, this, errorListener);
                    } else {
                        Log.d("dh", "resp.getFileList()2:" + resp.getFileList().size());
                        listener.onResponse(fileList);
                    }
                    Log.d("dh", "fileList size:" + fileList.size());
                    for (FileInfo fi : fileList) {
                        Log.d("dh", "FileInfo:" + fi.getUrl());
                    }
                }else{
                    listener.onResponse(fileList);
                }
            }
        }, errorListener);
    }

    /**
     * Requests one page of the DCIM directory; for from 70 and count 70 the URL ends in
     * count=70&from=70. GetFileInfoRequest parses the reply into a FileInfoResponse.
     */
    public void getFileInfo(FileFormat fileformat,int from, int count, final Response.Listener<FileInfoResponse> listener, final Response.ErrorListener errorListener) {
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?" + "action=dir&property=DCIM&format="+fileformat.getTag()+ "&gmode=all&count=" + count + "&from=" +from;
        GetFileInfoRequest fileInfoRequest = new GetFileInfoRequest(Request.Method.GET, url, listener, errorListener);
        fileInfoRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        fileInfoRequest.setShouldCache(false);
        fileInfoRequest.setTag(GET_TASK);
        volleyQueue.add(fileInfoRequest);
    }
    
    /**
     * Streams one file into dirPath on the executor. It reports DOWNLOADING after every chunk and
     * then FINISH or FAIL, all on the activity's UI thread. Because isStopDownload is cleared
     * here, a cancel issued before this call has no effect on it.
     */
    public void getFile(final Activity activity,final IDownloadTaskListener listener, final String sourceUrl, final String dirPath, final String fileName) {
    	isStopDownload = false;
        executor.execute(new Runnable() {
            int progress = 0;
            @Override
            public void run() {
            	// .dat recordings are saved as .mp4
            	String mp4FileName = fileName;
            	// String.replace swaps every ".dat" in the name, not only the ending; "a.dat"
            	// becomes "a.mp4".
            	if(fileName.endsWith(".dat")){
            		mp4FileName = fileName.replace(".dat", ".mp4");
            	}

                try {
                    Log.d("dh", "sourceUrl:" + sourceUrl + ",fileName:" + fileName + ",mp4FileName" + mp4FileName + ",dirPath:" + dirPath);
                	URL url = new URL(sourceUrl);
	                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	                urlConnection.connect();
	                // resolveInDir throws for a name that escapes dirPath. That IOException lands
	                // in the catch below and is reported as FAIL.
	                File file = resolveInDir(dirPath, mp4FileName);
	                FileOutputStream fileOutput = new FileOutputStream(file);
	                InputStream inputStream = null;
	                try {
	                inputStream = urlConnection.getInputStream();
	                int totalSize = urlConnection.getContentLength();
	 
	                Log.d("dh","File size: "+totalSize);
	                // Without a Content-Length no progress can be computed, so the download is
	                // reported as FAIL with 0. The file opened above is left behind empty.
	                if (totalSize != -1) {
	                    int downloadedSize = 0;
	                    byte[] buffer = new byte[1024];
	                    int bufferLength = 0;
	 
	                    while ((bufferLength = inputStream.read(buffer)) > 0) {
	                    	if(!isStopDownload){
	                            fileOutput.write(buffer, 0, bufferLength);
	                        	downloadedSize += bufferLength;
	                            // Percentage of the announced size: 512000 of 1024000 bytes gives
	                            // 50. Each posted Runnable reads the progress field when it runs,
	                            // so it may show a later value than the one for the chunk that
	                            // posted it.
	                            progress = (int) ((downloadedSize / (float) totalSize) * 100);
	                        	activity.runOnUiThread(new Runnable() {
			                        @Override
			                        public void run() {
			                            Log.d("dh", "DOWNLOADING, progress:" + progress);
			                            listener.update(IDownloadTask.DownloadStatus.DOWNLOADING, progress);
			                        }
			                    });
	                    	}else{
	                    		// A cancel stops writing at the next chunk. The partial file stays
	                    		// on disk, and the result posted below is FAIL with 0.
	                    		break;
	                    	}
	                    }
	                    // Closed here so the file is complete before FINISH is posted; the second
	                    // close in finally has no further effect on a FileOutputStream.
	                    fileOutput.close();

	                    activity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            if(isStopDownload){
	                           	    listener.update(IDownloadTask.DownloadStatus.FAIL,0);
	                           	    Log.d("dh", "FINISH, isStopDownload:" + isStopDownload );
	                            }else{
	                           	    listener.update(IDownloadTask.DownloadStatus.FINISH,100);
	                                 Log.d("dh", "FINISH, progress:" + progress);
	                            }
	                        }
	                    });
	                } else {
	                    activity.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            listener.update(IDownloadTask.DownloadStatus.FAIL,0);
	                        }
	                    });
	                }
	                } finally {
	                    try {
	                        fileOutput.close();
	                    } finally {
	                        if (inputStream != null) {
	                            inputStream.close();
	                        }
	                    }
	                }
                }catch (MalformedURLException e) {
                    // Any I/O error, including a rejected file name, is reported as FAIL with
                    // progress 100, unlike the 0 used for a cancel or a missing length.
                    Log.d("dh", "FAIL, progress:" + progress );
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.update(IDownloadTask.DownloadStatus.FAIL,100);
                        }
                    });
                    e.printStackTrace();
                }catch (IOException e) {
                	Log.d("dh", "FAIL, progress:" + progress );
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.update(IDownloadTask.DownloadStatus.FAIL,100);
                        }
                    });
                    e.printStackTrace();
                  }
            }
        });
    }

    /**
     * Returns the canonical file for name inside dirPath, or throws IOException if canonicalising
     * puts it elsewhere. With dirPath /sdcard/cube, the name ../x.mp4 resolves to /sdcard/x.mp4
     * and is rejected. The separator appended to the base stops a sibling such as /sdcard/cube2
     * from passing the prefix test. A base that already ends in a separator, such as the root,
     * gets none added.
     */
    private static File resolveInDir(String dirPath, String name) throws IOException {
        File base = new File(dirPath, ".").getCanonicalFile();
        File file = new File(dirPath, name).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!file.getPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Downloads the entries one after another into dirPath, each named after its entry. Only
     * FINISH advances the chain. A FAIL, whether it comes from an error or from
     * cancelDownloadTask, is forwarded and ends the batch. The caller's listener receives one
     * FINISH per completed file. An empty list starts nothing.
     */
    public void getFile(final Activity activity,final IDownloadTaskListener listener, final ArrayList<FileInfo> fileInfoList, final String dirPath) {
        synchronized (fileInfoList) {
            downloadCount=0;
            isDownload=true;
            if (fileInfoList.size() > 0) {
                String url = IP_ADDRESS + fileInfoList.get(downloadCount).getUrl();
                Log.d("dh", "download url:" + url);
                final String fileName = fileInfoList.get(downloadCount).getName();
                getFile(activity, new IDownloadTaskListener() {
                    @Override
                    public void update(IDownloadTask.DownloadStatus status, int progress) {
                        if (status == IDownloadTask.DownloadStatus.FINISH) {
                            synchronized (fileInfoList) {
                                if (isDownload) {
                                    int size = fileInfoList.size();
                                    Log.d("dh", "downloadCount:" + downloadCount + "size:" + size);
                                    // Stops silently if the list shrank below the counter while
                                    // the file was downloading.
                                    if (downloadCount < size) {
                                        listener.update(IDownloadTask.DownloadStatus.FINISH, 100);

                                        downloadCount++;
                                        if (downloadCount < size) {
                                            String nextUrl = IP_ADDRESS + fileInfoList.get(downloadCount).getUrl();
                                            Log.d("dh", "download nextUrl:" + nextUrl);
                                            String fileName = fileInfoList.get(downloadCount).getName();
                                            // Reusing this listener keeps the chain going. Each
                                            // getFile call also clears isStopDownload for its own
                                            // file.
                                            getFile(activity, this, nextUrl, dirPath, fileName);
                                        }
                                    }
                                }
                            }
                        } else if (status == IDownloadTask.DownloadStatus.FAIL) {
                            listener.update(IDownloadTask.DownloadStatus.FAIL, progress);
                        } else if (status == IDownloadTask.DownloadStatus.DOWNLOADING) {
                            listener.update(IDownloadTask.DownloadStatus.DOWNLOADING, progress);
                        }

                    }
                }, url, dirPath, fileName);
            }
        }
    }

    /**
     * Asks the camera for the name of its last recorded file and loads the thumbnail at
     * /thumb/DCIM/ plus that name through getLargeImage. A missing or empty name and a request
     * error both end in onLoadingFailed with FailType.UNKNOWN. The image address passed is the
     * name received in the first case and null in the second.
     */
    public void getLastOneThumbnail(final ImageLoadingListener listener) {
        ArrayList<String> cmdList = new ArrayList<String>();
        cmdList.add("Camera.Record.TheLastFileName");
        getCameraInfo(cmdList, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> map) {
                String location = map.get("Camera.Record.TheLastFileName");
                Log.d("dh", "updateLastOnethumbnail location:" + location);
                if (location != null && !location.equals("")){
                    String url = IP_ADDRESS + "/thumb/DCIM/" + location;
                    Log.d("dh", "updateLastOnethumbnail url:" + url);
                    getLargeImage(url, listener);
                }else{
                    FailReason failReason = new FailReason(FailReason.FailType.UNKNOWN, new Throwable());
                    listener.onLoadingFailed(location, null, failReason);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("dh", "updateLastOnethumbnail onErrorResponse:" + volleyError.getMessage());
                FailReason failReason = new FailReason(FailReason.FailType.UNKNOWN, volleyError.getCause());
                listener.onLoadingFailed(null, null, failReason);
            }
        });
    }

	public void deleteFile(final Response.Listener<FileInfo> listener, final Response.ErrorListener errorListener, final FileInfo fileInfo) {
        // The path is sent inside the property value with each slash turned into a dollar sign, so
        // /DCIM/a.mp4 is sent as $DCIM$a.mp4.
        String fileUrl = fileInfo.getUrl().replace("/","$");
        Log.d("dh", "fileUrl:" + fileUrl);
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?" + "action=del&property=" + fileUrl;
        Log.d("dh", "all delete file url:" + fileUrl);
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a reply of exactly OK counts as deleted; any other text is turned into an
                // empty VolleyError.
                if(response.equals("OK")){
                    listener.onResponse(fileInfo);
                }else{
                    errorListener.onErrorResponse(new VolleyError());
                }
            }
        },errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    /**
     * Deletes the entries one at a time, starting the next only after the camera confirms the
     * previous one, and passes each confirmed FileInfo to the listener. An error is forwarded and
     * ends the batch, since only success advances deleteCount. An empty list does nothing.
     */
    public void deleteFile(final Response.Listener<FileInfo> listener, final Response.ErrorListener errorListener,final ArrayList<FileInfo> fileInfoList) {
        synchronized (fileInfoList) {
            deleteCount = 0;
            isDelete = true;
            if (fileInfoList.size() > 0) {
                FileInfo fileInfo = fileInfoList.get(deleteCount);
                Log.d("dh", "fileInfo:" + fileInfo.getName());
                deleteFile(new Response.Listener<FileInfo>() {
                    @Override
                    public void onResponse(FileInfo response) {
                        synchronized (fileInfoList) {
                            if (isDelete) {
                                int size = fileInfoList.size();
                                Log.d("dh", "deleteCount:" + deleteCount + "size:" + size);
                                if (deleteCount < size) {
                                    listener.onResponse(response);
                                    deleteCount++;
                                    if (deleteCount < size) {
                                        // This URL is only logged; deleteFile builds its own from
                                        // the FileInfo.
                                        String url = IP_ADDRESS + fileInfoList.get(deleteCount).getUrl();
                                        Log.d("dh", "deleteCount nextUrl:" + url);
                                        FileInfo fileInfo = fileInfoList.get(deleteCount);
                                        // Passing this carries the chain on to the next entry with
                                        // the same success listener.
                                        deleteFile(this, errorListener, fileInfo);
                                    }
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        errorListener.onErrorResponse(volleyError);
                    }
                }, fileInfo);
            }
        }
    }

    public void setDateTime(final Response.Listener<String> listener, final Response.ErrorListener errorListener, final String dateTime){
        // dateTime is appended without encoding, so it must contain only characters that are valid
        // in a query string.
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value="+dateTime;
        Log.d("dh", "setDateTime url:" + url);
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setStreamSetting(final Response.Listener<Map<String, String>> listener, final Response.ErrorListener errorListener) {

    }
    
    public void startToFlash(final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // Sent as a separate GET to the same script that fwUpdate2 uploads to, with action=flash.
        String url = IP_ADDRESS + "/cgi-bin/FWupload.cgi?action=flash";
        Log.d("dh", "startToFlash url:" + url);
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setCameraAction(final CameraAction videoAction, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        // Each setter from here on follows one pattern: the argument's getTag supplies the value
        // of a single set action, and the request is tagged SET_TASK.
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=Video&value="+videoAction.getTag();
        Log.d("dh", "setVideoRecord url:" + url);
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void changeCameraMode(final CameraMode cameraMode, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        // UIMode takes the tag of the chosen CameraMode.
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=UIMode&value="+ cameraMode.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setVideoResolution(final VideoResolution videoResolution, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=Videores&value="+videoResolution.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setPhotoResolution(final PhotoResolution photoResolution, final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=Imageres&value="+ photoResolution.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setTimelapseInterval(final TimelapseInterval timelapseInterval,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=Timelapse&value="+ timelapseInterval.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setTimestampEnable(final TimestampEnable timestampEnable,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=Camera.Timestamp.Enable&value="+ timestampEnable.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setLightFrequency(final LightFrequency lightFrequency,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=Flicker&value="+ lightFrequency.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setVideoClipLength(final VideoClipTime videoClipTime,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=VideoClipTime&value="+ videoClipTime.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setCycleRecording(final LoopingVideo loopingVideo,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS +"/cgi-bin/Config.cgi?action=set&property=LoopingVideo&value="+ loopingVideo.getTag();
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setBuzzerVolume(int progress,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        // The int is sent as given; no range check happens here.
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=Buzzer&value="+ progress;
        Log.d("dh", "setBuzzerVolume url:" + url);
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setWifiSsid(String ssid,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        // Uri.encode percent-escapes the SSID so that spaces, & or = in it stay inside the value.
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value="+ Uri.encode(ssid);
        Log.d("dh", "setWifiSsid url:" + url);
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void setWifiPassword(String password,  final Response.Listener<String> listener, final Response.ErrorListener errorListener){
        String url = IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.CryptoKey&value="+ Uri.encode(password);
        // The logged URL leaves out the value, so the password doesn't appear in the log.
        Log.d("dh", "setWifiSsid url:" + IP_ADDRESS + "/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.CryptoKey");
        SetCommandRequest sendCommandRequest = new SetCommandRequest(Request.Method.GET, url, listener, errorListener);
        sendCommandRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, 1));
        sendCommandRequest.setShouldCache(false);
        sendCommandRequest.setTag(SET_TASK);
        volleyQueue.add(sendCommandRequest);
    }

    public void fwUpdate(String filename, final Response.Listener<String> listener) {

        fwUpdate2(filename, listener);
    }

    /**
     * Uploads the firmware image stored in the app's assets at firmware/SD_CarDV.bin as the
     * multipart part fileupload. If the asset can't be opened, the error is only printed and the
     * request is still queued without that part. Tagged UPLOAD_TASK so that cancelAllTask can stop
     * it.
     */
    public void fwUpdate2(String filename, Response.Listener<String> listener) {
        MultipartRequest multipartRequest = new MultipartRequest(fwUpdateUrl, listener);
        MultipartEntity multi = multipartRequest.getMultiPartEntity();
        try
        {
            // the firmware image is bundled in the app assets
            multi.addFilePart("fileupload", context.getApplicationContext().getAssets().open("firmware" + File.separator + "SD_CarDV.bin"), "SD_CarDV.bin");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        multipartRequest.setTag(UPLOAD_TASK);
        volleyQueue.add(multipartRequest);
    }

    /**
     * Cancels every queued or running Volley request of the three kinds. Volley delivers nothing
     * to a cancelled request's listeners, so a listing or delete chain waiting on one stops there.
     * ImageLoader.stop halts image loading. Downloads on the executor are not affected;
     * cancelDownloadTask handles those.
     */
    public void cancelAllTask(){
        Log.d("dh", "cancelAllTask:");
        volleyQueue.cancelAll(GET_TASK);
        volleyQueue.cancelAll(SET_TASK);
        volleyQueue.cancelAll(UPLOAD_TASK);
        ImageLoader.getInstance().stop();
    }

    public void cancelDownloadTask(){
        // Takes effect at the next chunk of the running getFile download; the loop then breaks and
        // FAIL is reported.
        isStopDownload=true;
    }

    /**
     * Loads and decodes one image off the UI thread, then calls the handler's success or error
     * method on the UI thread. errorMsg keeps "Fail" when the stream decodes to null without an
     * exception, and holds the exception's message otherwise.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        private LoadImageHandler handler;

        private String errorMsg = "Fail";

        public LoadImage(LoadImageHandler handler) {
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // The cast assumes getContent returns a stream; any other object throws
                // ClassCastException, which the catch below turns into a null result.
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                handler.onSuccessProcess(image);
            } else {
                handler.onErrorProcess(errorMsg);
            }
        }
    }
}
