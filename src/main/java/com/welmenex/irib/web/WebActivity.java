/*
 * Opens a URL in a WebView added to the container of the shared list layout. start packs the URL
 * and the JavaScript and zoom switches into the intent, and onCreate reads them back, with both
 * switches defaulting to off.
 */
package com.welmenex.irib.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

/** Shows a web page inside the app. */
public class WebActivity extends BetterActivity {

    public static void start(Activity activity, String url, boolean javaScript, boolean zoom) {
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("url", url)
                .putExtra("javaScript", javaScript).putExtra("zoom", zoom));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        WebView web = new WebView(this);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("javaScript", false));
        web.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra("zoom", false));
        ((ViewGroup) findViewById(R.id.container)).addView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
