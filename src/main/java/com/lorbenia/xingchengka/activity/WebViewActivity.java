package com.lorbenia.xingchengka.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;

@SuppressLint("HandlerLeak")
public class WebViewActivity extends BaseActivity {


    private TextView txt_title;
    private WebView webview;
    private ImageView img_back;
    private String url = "";

    private void bindListeners() {


        img_back.setOnClickListener(v -> finish());
    }

    private void initViews() {

        txt_title = this.findViewById(R.id.txt_title);
        setStatusBarStyle(this, true);
        img_back = findViewById(R.id.img_back);
        webview = findViewById(R.id.webview);
        // Expects "URL" and "TITLE" extras from the launching intent.
        url = this.getIntent().getStringExtra("URL");
        txt_title.setText(this.getIntent().getStringExtra("TITLE"));
        webview.loadUrl(url);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main);
        // initViews must run first because bindListeners uses img_back, which it assigns.
        initViews();
        bindListeners();
    }


}
