/*
 * Displays the support FAQ page in a WebView and routes its requests over the mobile connection
 * through the shared NetworkChooser. onResume hides the page behind a spinner and runs the
 * possibly blocking updateContext on a new thread. When that returns, the UI thread shows the
 * WebView and loads the FAQ. Both shouldInterceptRequest overloads force the mobile connection for
 * each resource address before WebView's default loading. onPause interrupts an unfinished setup
 * thread and releases the chooser.
 */
package com.dorrevex.cube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dorrevex.cube.model.NetworkChooser;

public class SupportActivity extends Activity {
    /**
     * Assigned in each onResume and checked in onPause, which always follows a resume.
     */
    private Thread initThread;
    private WebView webView;
    private NetworkChooser networChooser;

    private ProgressBar loading;
    private ImageButton backBtn;
    public SupportActivity() {
        // The same singleton ShopActivity uses; each screen releases it in its own onPause.
        networChooser = NetworkChooser.getInstance();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_support);

        loading = (ProgressBar) findViewById(R.id.loading);
        backBtn = (ImageButton) findViewById(R.id.support_back_button);

        webView = (WebView)this. findViewById(R.id.support_webview);
        webView.getSettings().setJavaScriptEnabled(true);


        webView.setWebViewClient(new WebViewClient() {

            /**
             * Keeps navigation to other URLs inside the web view.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.d("webview", "shouldOverrideUrlLoading urlx:"+url);
                view.loadUrl(url);
                return true;
            }


            /*
            intercepts each loaded url and routes it over the mobile connection
             */
            @Override
            @Deprecated
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Called on a WebView worker thread, so blocking in
                // forceMobileConnectionForAddress does not freeze the page UI. The super call
                // returns the default result, leaving the actual fetch to WebView.
                Log.d("webview", "shouldInterceptRequest url:"+url);
                try {
                    networChooser.forceMobileConnectionForAddress(url);
                } catch (InterruptedException e) {
                    // Interruption is logged and the resource still loads normally.
                    e.printStackTrace();
                    Log.d("webview", "shouldInterceptRequest InterruptedException");
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Same routing as the String overload, used by newer WebView versions that pass a
                // request object.
                Log.d("webview", "shouldInterceptRequest request-url:"+request.getUrl());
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
                // Hides the spinner shown in onResume once a page has finished loading.
                loading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
   }

    @Override
    public void onResume(){

        loading.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the chooser is ready; if onPause interrupts first, the thread
                    // returns and the FAQ is not loaded.
                    networChooser.updateContext(SupportActivity.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if(SupportActivity.this != null){
                    // Posts back to the UI thread, since WebView calls are only valid there.
                    SupportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl("https://www.camera-vendor.example/support/faq/");
                        }
                    });
                }
            }
        });
        initThread.start();
        super.onResume();

    }

    @Override
    public void onPause(){

        // isAlive guards the interrupt so a finished setup thread is left alone; release runs in
        // either case.
        if(initThread.isAlive()){
            initThread.interrupt();
        }
        networChooser.release();
        super.onPause();
    }

}
