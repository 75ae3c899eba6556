/*
 * Opens the shared prompting screen with the buzzer volume title and its explanation text.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.R;

/**
 * Explains the buzzer volume setting.
 */
public class BuzzerVolumePromptingActivity extends PromptingActivity {
    public BuzzerVolumePromptingActivity() {
        super(R.string.buzzer_volume, R.string.prompting_buzzer_volume_text);
    }
}
