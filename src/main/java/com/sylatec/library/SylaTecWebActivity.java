/*
 * openUrl starts this activity with the URL in the url extra, and onCreate shows a full-screen
 * WebView that loads it.
 */
package com.sylatec.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the game.
 */
public class SylaTecWebActivity extends Activity {

    public WebView webView;

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, SylaTecWebActivity.class);
        intent.putExtra("url", url);
        // Needed because context may be the application rather than an activity, and starting an
        // activity from outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
