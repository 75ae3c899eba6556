/*
 * Hosts the shop page in a WebView behind a loading spinner and asks NetworkChooser to send the
 * page's traffic over mobile data. onCreateView opens CellularDataOffActivity when the active
 * network is not a connected mobile one. It also installs a WebViewClient that forces the mobile
 * connection for each requested URL and hides the spinner once a page finishes. onResume starts a
 * thread that waits on NetworkChooser.updateContext and then loads the page on the UI thread.
 * onPause interrupts that thread if it is still running and releases NetworkChooser. onResume and
 * onPause use views and state that onCreateView sets up, so they depend on it running first.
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

public class Shop extends Fragment {
	private WebView webView;
	private Thread initThread;
	/**
	 * The instance comes from NetworkChooser.getInstance(), the same call Support makes.
	 */
	private NetworkChooser networChooser = NetworkChooser.getInstance();
	private ProgressBar loading;
	private ICameraSettingMenu cameraSettingMenu;
	private ImageButton backBtn;

	public Shop() {
		super();
	}

	public Shop(ICameraSettingMenu cameraSettingMenu) {
		super();
		this.cameraSettingMenu = cameraSettingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop, container,
				false);
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo() returns null when no network is active, which is why the check
		// below tests for null first.
		NetworkInfo info = cm.getActiveNetworkInfo();
		Log.d("dh", "info:" + info);
		// The shop page needs a mobile data connection
		if (info == null || !info.isConnected()
				|| info.getType() != cm.TYPE_MOBILE) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), CellularDataOffActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an alert activity that is already in the task is
			// brought forward and the activities above it are cleared, instead of a second copy
			// being stacked. The view below is still built either way.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}

		loading = (ProgressBar) rootView.findViewById(R.id.loading);
		webView = (WebView) rootView.findViewById(R.id.shop_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL into the same view and returning true keeps link navigation inside
			// this WebView rather than passing it to an external browser.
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
				// WebView calls this on a background thread, so the possibly blocking force call
				// below does not freeze the UI. Returning super's result lets the resource load
				// normally even after an interruption.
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
				// The spinner is shown again each time onResume runs, and this hides it once a
				// page has loaded.
				loading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		
		backBtn=(ImageButton)rootView.findViewById(R.id.shop_back_button);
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
		// The WebView stays hidden until the background thread has finished updateContext, so no
		// page is requested before NetworkChooser is ready.
		loading.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		initThread = new Thread(new Runnable() {
			@Override
			public void run() {
					try {
						// This may block. When onPause interrupts the thread, the catch returns
						// without loading anything.
						networChooser.updateContext(getActivity());
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					// getActivity() is read again after the wait because the fragment may have
					// been detached meanwhile. In that case it is null and nothing is posted to
					// the UI thread.
					final Activity activity = getActivity();
					if (activity != null)
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.setVisibility(View.VISIBLE);
								webView.loadUrl("https://www.northwind.example/shop/");
							}
						});
			}
		});
		initThread.start();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Only a thread that is still running needs interrupting. release() is called either way,
		// which balances the updateContext call from onResume.
		if (initThread.isAlive()) {
			initThread.interrupt();
		}
		networChooser.release();
		super.onPause();
	}
}
