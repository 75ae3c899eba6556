/*
 * Opens the shared prompting screen with the cycle recording title and its explanation text.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.R;

/**
 * Explains the cycle recording setting.
 */
public class CycleRecordingPromptingActivity extends PromptingActivity {
    public CycleRecordingPromptingActivity() {
        super(R.string.cycle_recording, R.string.prompting_cycle_recording_text);
    }
}
