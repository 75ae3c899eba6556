/*
 * Downloads the images behind a list of URLs on a background AsyncTask, saves each one as a JPEG
 * in CubeApplication.SAVEFILE_DIR, and then opens the system share chooser for the saved files.
 * The view is told to show its progress before the work starts and to hide it when the task ends.
 * startDownloadTask is the entry point, and each call cancels the task kept from the previous
 * call.
 */
package com.dorrevex.cube.view.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.presenter.IPresenter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileViewPagePresenter implements IPresenter{
    private Activity activity;
    private IFileViewPage targetView;
    /**
     * Holds only the most recent task, so the next startDownloadTask call can cancel it.
     */
    private DownloadShareBitmapTask downloadShareBitmapTask;
    public FileViewPagePresenter(Activity mActivity,IFileViewPage mTargetView){
        activity = mActivity;
        targetView = mTargetView;
    }
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**根据url下载图片*/
    private  Bitmap getBitmapFromUrl(String imgUrl){
        // Returns null when the URL is malformed, the connection fails, or BitmapFactory cannot
        // decode the data. The caller treats null as a failed download.
        URL url ;
        Bitmap bitmap = null;
        InputStream is;
        BufferedInputStream bis;
        try {
            url = new URL(imgUrl);
            is = url.openConnection().getInputStream();
            bis = new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    /**保存图片到SAVEFILE_DIR*/
    public File saveFile(Bitmap bm, String fileName) throws IOException {
        // mkdir creates only the last directory level. The image is written as JPEG at quality 90,
        // and FileOutputStream overwrites any existing file with the same name.
        File dirFile = new File(CubeApplication.SAVEFILE_DIR);
        if(!dirFile.exists()){
            dirFile.mkdir();
        }
        File myCaptureFile = new File(CubeApplication.SAVEFILE_DIR, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }
    /**运行下载线程*/
    public void startDownloadTask(ArrayList<String> urlList){
        if(downloadShareBitmapTask != null){
            // cancel(true) may interrupt the earlier task's thread. A cancelled AsyncTask does not
            // run onPostExecute, so its chooser never opens.
            downloadShareBitmapTask.cancel(true);
        }
        downloadShareBitmapTask = new DownloadShareBitmapTask(urlList);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        downloadShareBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    public void stopDownloadTask(){
    }
    /**控制进度条
     * 获取网络图片后，保存到SAVEFILE_DIR，并启动分享窗口
     * **/
    private class DownloadShareBitmapTask extends AsyncTask<Void, Integer, List<File>> {
        private List<String> urlList;
        public DownloadShareBitmapTask(List<String> list){
            urlList = list;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            targetView.showProgress(true);
        }

        @Override
        protected List<File> doInBackground(Void... arg0) {
            //获取网络图片
            List<File> fileList = new ArrayList<>();
            // num only advances after a file is saved, so names stay consecutive. For three URLs
            // where the second fails, the files are share_0.jpg and share_1.jpg.
            int num = 0;
            for(String url : urlList){
                try {
                    String fileName = "share_"+num+".jpg";
                    Bitmap bitmap = getBitmapFromUrl(url);
                    // 下载失败时跳过
                    if (bitmap == null) {
                        continue;
                    }
                    File tmpFile = saveFile(bitmap, fileName);
                    fileList.add(tmpFile);
                    num++;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return fileList;
        }

        @Override
        protected void onPostExecute(List<File> result) {
            super.onPostExecute(result);
            targetView.showProgress(false);
            // One file goes as ACTION_SEND; several as ACTION_SEND_MULTIPLE with the list of them.
            Intent intent = new Intent(result.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            intent.setType("image/*");
            ArrayList<Uri> uris = new ArrayList<>();
            for(File file :  result){
                Log.d("dh","file:"+file.getAbsolutePath());
                uris.add(Uri.parse( "file://" +file.getAbsolutePath()));
            }
            if (uris.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            // When no file was saved, the chooser still opens, with an ACTION_SEND intent that has
            // no stream extra. The app name is used as the chooser title.
            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.app_name).toString()));
        }

    }
}
