package com.lorlalin.core.fragments.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.utils.Utils;

/**
 * Shows the 3-D Secure form (SecureCardResponse.HtmlForm, passed in "html") to the customer. The
 * form is answered on the card issuer's pages, which send the customer back to the app's server;
 * once a page of the server has loaded without an error, the card is verified and the screen
 * closes with RESULT_SECURE_CONFIRMED (1244), which makes the caller pay again. Backing out
 * closes it with RESULT_CANCELED.
 */
public class WebViewDialog extends BaseActivity {

    public static final int RESULT_SECURE_CONFIRMED = 1244;

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web_view);
        setTitle(R.string.title_secure_payment);

        mWebView = (WebView) findViewById(R.id.secure_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            private boolean mInProgress;
            private boolean mServerError;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mServerError = false;
                if (!mInProgress) {
                    Utils.showProgressDialog(WebViewDialog.this);
                    mInProgress = true;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    mServerError = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mServerError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mInProgress) {
                    Utils.hideProgressDialog(WebViewDialog.this);
                    mInProgress = false;
                }
                // The form itself is loaded from data, so only the answer comes from the server.
                if (!mServerError && isServerPage(url)) {
                    setResult(RESULT_SECURE_CONFIRMED);
                    finish();
                }
            }
        });

        mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "UTF-8", null);
    }

    private boolean isServerPage(String url) {
        String baseUrl = getAppSettings().getBaseUrl();
        return url != null && !TextUtils.isEmpty(baseUrl) && url.startsWith(baseUrl);
    }

    @Override
    public String getTrackableName() {
        return "ThreeDSecure";
    }
}
