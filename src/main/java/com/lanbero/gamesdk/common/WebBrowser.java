/*
 * Activity whose whole content is a WebView that loads the url extra of its starting intent;
 * without that extra the view stays empty.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given as extra "url" (the agreements).
 */
public class WebBrowser extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
