package com.dorrevex.cube.view.cameraviews.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.SmallParagraphLight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick the camera's picture. The chosen image is saved as userThumbnail.jpg in
 * SAVEFILE_DIR, where CameraDetailPage and CameraEditPage read it when they resume.
 */
public class EditCameraInfoView extends Activity {
    private static final int PICK_PICTURE = 1;
    private SmallParagraphLight chooseBtn;
    private SmallParagraphLight cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_camera_info);
        chooseBtn = (SmallParagraphLight) findViewById(R.id.choose_picture_btn);
        cancelBtn = (SmallParagraphLight) findViewById(R.id.cancel_btn);
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the old picture and keeps this screen open.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            saveThumbnail(data);
            finish();
        }
    }

    /**
     * Decodes the picked image and writes it as a JPEG, whatever its own format.
     */
    private void saveThumbnail(Intent data) {
        File dir = new File(CubeApplication.SAVEFILE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Not an image: the old picture stays.
            if (bitmap == null) {
                return;
            }
            FileOutputStream out = new FileOutputStream(new File(dir, "userThumbnail.jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
