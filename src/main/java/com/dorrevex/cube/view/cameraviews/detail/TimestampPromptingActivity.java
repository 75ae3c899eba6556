/*
 * Opens the shared prompting screen with the timestamp title and its explanation text.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import com.dorrevex.cube.R;

/**
 * Explains the timestamp setting.
 */
public class TimestampPromptingActivity extends PromptingActivity {
    public TimestampPromptingActivity() {
        super(R.string.timestamp, R.string.prompting_timestamp_text);
    }
}
