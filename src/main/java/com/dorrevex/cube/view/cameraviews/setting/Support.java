/*
 * Shows the support FAQ page in a WebView, with a spinner while it loads, and routes its requests
 * over mobile data through NetworkChooser. onCreateView starts CellularDataOffActivity when the
 * active network is absent, disconnected or not mobile. It also wires a WebViewClient that forces
 * the mobile connection for every intercepted URL and hides the spinner when a page finishes.
 * onResume shows the spinner and runs updateContext on a new thread before loading the page on the
 * UI thread. onPause interrupts that thread if needed and releases NetworkChooser.
 */
package com.dorrevex.cube.view.cameraviews.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.NetworkChooser;
import com.dorrevex.cube.view.alert.CellularDataOffActivity;
import com.dorrevex.cube.view.cameraviews.detail.ICameraSettingMenu;

public class Support extends Fragment {
	private WebView webView;
	private Thread initThread;
	/**
	 * Obtained with NetworkChooser.getInstance(), the same call Shop uses.
	 */
	private NetworkChooser networChooser = NetworkChooser.getInstance();
	private ProgressBar loading;
	private ICameraSettingMenu cameraSettingMenu;
	private ImageButton backBtn;

	public Support() {
		super();
	}

	public Support(ICameraSettingMenu cameraSettingMenu) {
		super();
		this.cameraSettingMenu = cameraSettingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_support, container,
				false);
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, and the condition below handles that
		// case before touching info.
		NetworkInfo info = cm.getActiveNetworkInfo();
		Log.d("dh", "info:" + info);
		// The support page needs a mobile data connection
		if (info == null || !info.isConnected()
				|| info.getType() != cm.TYPE_MOBILE) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), CellularDataOffActivity.class);
			// CLEAR_TOP brings an existing alert activity forward instead of stacking another
			// copy. The fragment still goes on to build its own view afterwards.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}

		loading = (ProgressBar) rootView.findViewById(R.id.loading);
		backBtn=(ImageButton)rootView.findViewById(R.id.support_back_button);
		webView = (WebView) rootView.findViewById(R.id.support_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loadUrl keeps followed links inside this WebView instead of
			// opening another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("webview", "shouldOverrideUrlLoading urlx:" + url);
				view.loadUrl(url);
				return true;
			}

			@Deprecated
			@SuppressWarnings("deprecation")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// This runs on a WebView worker thread, so blocking here does not stall the UI. If
				// the wait is interrupted, the request still goes ahead through super.
				Log.d("webview", "shouldInterceptRequest url:" + url);
				try {
					networChooser.forceMobileConnectionForAddress(url);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.d("webview", "shouldInterceptRequest InterruptedException");
				}
				return super.shouldInterceptRequest(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				Log.d("webview",
						"shouldInterceptRequest request-url:"
								+ request.getUrl());
				try {
					networChooser.forceMobileConnectionForAddress(request.getUrl().toString());
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.d("webview", "shouldInterceptRequest InterruptedException");
				}
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Undoes the VISIBLE state set in onResume once loading completes.
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraSettingMenu.backToMenu();
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		loading.setVisibility(View.VISIBLE);
		// Hidden until the background thread has finished waiting on updateContext, so no request
		// is made before NetworkChooser is updated.
		webView.setVisibility(View.GONE);
		initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If onPause interrupts the thread during this call, the catch returns and no
					// page is loaded.
					networChooser.updateContext(getActivity());
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				// Re-read after the blocking call, because the fragment may have been detached by
				// then. A null activity skips the load.
				final Activity activity = getActivity();
				if (activity != null)
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.setVisibility(View.VISIBLE);
							webView.loadUrl("https://www.northwind.example/support/faq/");
						}
					});
			}
		});
		initThread.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Interrupting the thread stops a pending load. release() then runs in every case to
		// balance updateContext.
		if (initThread.isAlive()) {
			initThread.interrupt();
		}
		networChooser.release();
		super.onPause();
	}
}
