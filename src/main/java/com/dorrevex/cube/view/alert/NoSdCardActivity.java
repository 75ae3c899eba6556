package com.dorrevex.cube.view.alert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorrevex.cube.R;
import com.dorrevex.cube.application.CubeApplication;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.view.album.AlbumActivity;

/**
 * Alert screen for the no-SD-card layout. OK keeps alerts enabled and closes it. The file button
 * turns alerts off and opens the album.
 */
public class NoSdCardActivity extends Activity {

	private CubeApplication cubeApplication;
	private Headline okBtn;
	private Headline fileBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_sd_card);
		
		cubeApplication = (CubeApplication) getApplication();
		okBtn = (Headline) findViewById(R.id.ok_btn);
		fileBtn = (Headline) findViewById(R.id.file_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this screen also clears the warning flag on OK. The full-card and error
				// screens leave it as it is.
				cubeApplication.setShowAlert(true);
				cubeApplication.setShowWarning(false);
				finish();
			}
		});
		fileBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Alerts are turned off before the album opens. finish() drops this screen so Back
				// from the album does not return here.
				cubeApplication.setShowAlert(false);
				
				Intent intent = new Intent();
				intent.setClass(NoSdCardActivity.this, AlbumActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sd_card_full, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Up/Home button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
