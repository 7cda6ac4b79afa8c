/*
 * Sets the activity_notification layout, then loads into its WebView the URL taken from the
 * starting intent's link extra, which a picture notification's tap supplies.
 */
package com.ixvotro.ixvotro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opened by a picture notification: loads the notification's link in a WebView.
 */
public class notification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
