/*
 * Shows one explanation screen whose title and body string resources come from the subclass
 * constructor, and closes itself when OK is pressed.
 */
package com.dorrevex.cube.view.cameraviews.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.SmallParagraph;

/**
 * Explains one quick setting of the detail page; OK closes it. Each subclass gives its own title
 * and text.
 */
public abstract class PromptingActivity extends Activity {
    /**
     * Fixed at construction because Android builds each activity through its public no-argument
     * constructor, which each subclass supplies with its two resource ids.
     */
    private final int titleId;
    private final int messageId;

    protected PromptingActivity(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the lookups below, which would otherwise find no views and fail on the
        // casts' targets.
        setContentView(R.layout.activity_prompting);
        ((Headline) findViewById(R.id.prompting_title)).setText(titleId);
        ((SmallParagraph) findViewById(R.id.prompting_message)).setText(messageId);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
