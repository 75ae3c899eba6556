/*
 * Inflates the first page of the first-use flow and attaches click listeners to two headline
 * views. The rest of the class holds firmware helpers. initFwInfo takes the file name and version
 * from asset names that begin with "SD_". fwFlash asks the camera to start flashing and logs the
 * reply or error. copyFilesAssets copies a single asset file out to a target file and reports the
 * result by returning that file or null.
 */
package com.dorrevex.cube.view.firstuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.api.CameraAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirstUsePage1 extends Fragment {

    /**
     * Set in onCreateView; initFwInfo and copyFilesAssets read assets through it, so they need
     * onCreateView to have run first.
     */
    CubeApplication cubeApplication;
    private String fwFileName;
    private String fwVersion;
    private Headline fwUpdateBtn;
    private Headline fwFlashBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_use_page1, container, false);
        cubeApplication = (CubeApplication) getActivity().getApplicationContext();
        fwUpdateBtn = (Headline) rootView.findViewById(R.id.first_use_title);
        fwFlashBtn = (Headline) rootView.findViewById(R.id.first_use_descrebe);

        fwUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        fwFlashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void fwUpdate(){
    }

    private void fwFlash(){
        Log.d("dh", "fwFlash");
        // Both callbacks only log, so no UI state changes whatever the camera answers.
        CameraAPI.getInstance().startToFlash(
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("dh", "startToFlash:"+response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("dh", "startToFlash fail:"+error);
            }
        });



    }

    private void initFwInfo(){
        try {
            String[] fileList = cubeApplication.getAssets().list("firmware");
            for(String file:fileList){
                // Names that do not start with "SD_" are skipped and leave both fields unchanged.
                if (!file.startsWith("SD_")) {
                    continue;
                }
                fwFileName = file;
                String[] fwInfo = file.split("_");
                // The version is the text between the first and second underscores. For example,
                // "SD_v2_cube.bin" splits into ["SD", "v2", "cube.bin"], so fwVersion becomes
                // "v2". A later matching name overwrites both fields.
                fwVersion = fwInfo[1];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns targetFile once the copy succeeds. It returns null when the asset path is a folder
     * or when any step throws.
     */
    public File copyFilesAssets(String assetsFilePath, File targetFile)  {
        try {
            String newFileNames[] = cubeApplication.getAssets().list(assetsFilePath);
            Log.d("dh","copyFilesFassets fileNames.length:"+newFileNames.length);
            // list() returns entries for an asset folder and an empty array for a plain file. A
            // non-empty result therefore means a folder, which this method does not copy.
            if (newFileNames.length > 0)   {
                return null;
            }
            else    {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = cubeApplication.getAssets().open(assetsFilePath);
                    out = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    // Only the bytes actually read are written, so the last short chunk is not
                    // padded. For example, a 2500-byte asset is written as 1024, 1024 and 452
                    // bytes.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    // Each stream is set to null after closing, so the finally block does not
                    // close it again on the success path.
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                    return targetFile;
                } finally {
                    // Reached with non-null streams only when the copy threw; close errors here
                    // are ignored so the original exception still propagates.
                    if (in != null) {
                        try { in.close(); } catch (IOException ignored) { }
                    }
                    if (out != null) {
                        try { out.close(); } catch (IOException ignored) { }
                    }
                }
            }
        }
        catch (Exception e) {
            // Catches failures from list, open, read and write alike and reports them as null. A
            // partially written target file can remain on disk.
            Log.d("dh","copyFilesFassets Exception:"+e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
