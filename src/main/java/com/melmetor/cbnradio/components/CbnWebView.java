/*
 * Shows one web page at a time inside the app. onCreate sets up the WebView once, and show() then
 * loads whatever page and title the current intent carries. That happens at launch and again for
 * each later intent delivered to the running activity. Back, from the toolbar or the device, first
 * steps back through the page history and only then closes the screen.
 */
package com.melmetor.cbnradio.components;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melmetor.cbnradio.R;

/**
 * Shows a feed's page ("CBNWEBURL") under its title ("Heading"), with a back button in the bar.
 */
public class CbnWebView extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        // Setting a WebViewClient keeps followed links inside this view instead of handing them to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        show(getIntent());
    }

    /**
     * The activity is started with SINGLE_TOP, so a second feed arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return the newest feed rather
        // than the first one.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        // A missing extra yields null here, which leaves the bar without a title and hands loadUrl
        // a null address.
        setTitle(intent.getStringExtra("Heading"));
        webView.loadUrl(intent.getStringExtra("CBNWEBURL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow is routed through the same path as the device back button, so
            // both walk the page history first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
