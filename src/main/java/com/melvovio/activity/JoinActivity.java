package com.melvovio.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.melvovio.R;
import com.melvovio.base.BaseActivity;

/**
 * Shows a web form in an embedded WebView, loaded once when the activity is created.
 */
public class JoinActivity extends BaseActivity{

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

       webView= (WebView) findViewById(R.id.webView);
        webView.loadUrl("http://form.mikecrm.com/f.php?t=YOUR_FORM_ID");
        webView.getSettings().setJavaScriptEnabled(true);

    }


}
