/*
 * Opens the shared prompting screen with the light frequency title and its explanation text.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.R;

/**
 * Explains the light frequency setting.
 */
public class LightFreqPromptingActivity extends PromptingActivity {
    public LightFreqPromptingActivity() {
        super(R.string.light_frequency, R.string.prompting_light_freq_text);
    }
}
