package com.telriza.room.qfkt.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;

/**
 * Shows the page of the "url" extra under the "title" extra. A push may send no url; the page
 * then stays blank.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    public boolean isJudgeNetwork() {
        return true;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_web, null);
        tvHomeMiddleTitle.setText(getIntent().getStringExtra("title"));
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.web);
        return view;
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void addListener() {
        // Links open in this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onClick(View v) {
        // The page has no clickable views of its own.
    }
}
