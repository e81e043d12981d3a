/*
 * Shows a web page under a title bar. The URL and title come from the intent extras "URL" and
 * "TITLE", and the back image closes the activity.
 */
package com.lorbenia.xingchengka.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;

@SuppressLint("HandlerLeak")
public class WebViewActivity extends BaseActivity {


    private TextView titleText;
    private WebView webView;
    private ImageView backImage;
    /**
     * The "" default is replaced by the "URL" extra in initViews before loading.
     */
    private String url = "";

    private void bindListeners() {


        // Closes the whole screen rather than stepping back through the WebView's page history.
        backImage.setOnClickListener(v -> finish());
    }

    private void initViews() {

        titleText = this.findViewById(R.id.txt_title);
        setStatusBarStyle(this, true);
        backImage = findViewById(R.id.img_back);
        webView = findViewById(R.id.webview);
        url = this.getIntent().getStringExtra("URL");
        titleText.setText(this.getIntent().getStringExtra("TITLE"));
        webView.loadUrl(url);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main);
        // initViews must run first because bindListeners uses backImage, which it assigns.
        initViews();
        bindListeners();
    }


}
