package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.R;

/**
 * Explains the video clip length setting.
 */
public class VideoClipPromptingActivity extends PromptingActivity {
    public VideoClipPromptingActivity() {
        super(R.string.video_clip, R.string.prompting_video_clip_text);
    }
}
