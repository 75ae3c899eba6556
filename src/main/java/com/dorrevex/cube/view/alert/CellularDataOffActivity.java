package com.dorrevex.cube.view.alert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.Headline;

/**
 * Tells the user that mobile data, which the shop and FAQ pages load over, is off. OK closes it.
 */
public class CellularDataOffActivity extends Activity {
	private Headline okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cellular_data_off);

		okBtn = (Headline) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
