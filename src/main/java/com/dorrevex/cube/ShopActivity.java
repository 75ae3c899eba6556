/*
 * Displays the shop page in a WebView and asks the shared NetworkChooser to route each of its
 * requests over the mobile connection. Each time the screen resumes, it hides the page and shows a
 * spinner. A background thread then calls updateContext, which may block, and only after that does
 * the UI thread reveal and load the page. Pausing interrupts that thread if it is still running
 * and releases the chooser, so updateContext must run again before the next load.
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

public class ShopActivity extends Activity {
    /**
     * Recreated on every resume; onPause relies on onResume having assigned it, which the activity
     * lifecycle ensures.
     */
    private Thread initThread;
    private WebView webView;
    private NetworkChooser networChooser;

    private ProgressBar loading;
    private ImageButton backBtn;

    public ShopActivity() {
        // NetworkChooser is a singleton, so this instance is the same one SupportActivity uses.
        networChooser = NetworkChooser.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shop);
        webView = (WebView) findViewById(R.id.shop_webview);
        loading = (ProgressBar) findViewById(R.id.loading);
        backBtn = (ImageButton) findViewById(R.id.shop_back_button);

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
                // This String overload is used by older WebView versions, and the
                // WebResourceRequest overload below by newer ones. Both run on a WebView
                // background thread, so a blocking chooser call does not stall the UI. Returning
                // the default result lets WebView load the resource itself.
                Log.d("webview", "shouldInterceptRequest url:"+url);
                try {
                    networChooser.forceMobileConnectionForAddress(url);
                } catch (InterruptedException e) {
                    // An interruption is only logged, and the request still goes through the
                    // default loading below.
                    e.printStackTrace();
                    Log.d("webview", "shouldInterceptRequest InterruptedException");
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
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
                // Also called after each later navigation; hiding an already hidden spinner has no
                // effect.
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

        // The page stays hidden until the chooser has been updated, so no request is made before
        // routing is prepared.
        loading.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If onPause interrupts this thread, the return skips loading the page.
                    networChooser.updateContext(ShopActivity.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if(ShopActivity.this != null){
                    // WebView may only be touched on the UI thread, so visibility and loading are
                    // posted there.
                    ShopActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl("https://www.camera-vendor.example/shop/");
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

        // An interrupt is sent only if updateContext is still running; release then runs on every
        // pause, finished or not.
        if(initThread.isAlive()){
            initThread.interrupt();
        }
        networChooser.release();
        super.onPause();
    }
}
