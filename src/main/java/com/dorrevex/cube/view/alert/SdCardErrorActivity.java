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
 * Alert screen for the SD-card error layout. Its buttons behave like the full-card screen's
 * buttons.
 */
public class SdCardErrorActivity extends Activity {
	private CubeApplication cubeApplication;
	private Headline okBtn;
	private Headline fileBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sd_card_error);
		
		cubeApplication = (CubeApplication) getApplication();
		okBtn = (Headline) findViewById(R.id.ok_btn);
		fileBtn = (Headline) findViewById(R.id.file_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK only re-enables alerts. Unlike the no-card screen, the warning flag is left
				// unchanged.
				cubeApplication.setShowAlert(true);
				finish();						
			}
		});
		fileBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Alerts are turned off before the album opens. finish() keeps Back from returning
				// to this screen.
				cubeApplication.setShowAlert(false);
				Intent intent = new Intent();
				intent.setClass(SdCardErrorActivity.this, AlbumActivity.class);
				startActivity(intent);
				finish();			
			}
		});
		
		// Keep-alive starts once, when the screen is created. It stops in onPause and is not
		// restarted on resume.
		cubeApplication.startKeepAliveProcess();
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
	
	@Override
	protected void onPause() {
		super.onPause();
		cubeApplication.stopKeepAliveProcess();
	}
}
