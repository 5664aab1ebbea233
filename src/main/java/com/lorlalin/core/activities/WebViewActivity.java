/*
 * Loads a web page given by the launching intent's data URI into a WebView with JavaScript on, a
 * transparent background and software rendering. Each load shows a progress dialog that the
 * page-finished callback hides. The options menu is then rebuilt so the back and forward buttons
 * match the WebView history. The back key and the back button both walk that history, and
 * cancelling the progress fragment stops the load.
 */
package com.lorlalin.core.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlalin.core.R;
import com.lorlalin.core.fragments.dialogs.BaseProgressFragment;
import com.lorlalin.core.utils.Utils;

public class WebViewActivity extends BaseActivity implements BaseProgressFragment.Callback {

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        Uri data = getIntent().getData();
        mWebView = (WebView) findViewById(R.id.staticWebView);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Colour 0 is fully transparent, so the layout behind the page shows through.
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setJavaScriptEnabled(true);


        // Show a progress dialog while a page loads and refresh the navigation buttons afterwards.
        mWebView.setWebViewClient(new WebViewClient() {

            // Stops a second dialog from opening if onPageStarted fires again before
            // onPageFinished, and stops a hide when no dialog is showing.
            private boolean mInProgress;

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!mInProgress) {
                    Utils.showProgressDialog(WebViewActivity.this);
                    mInProgress = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mInProgress) {
                    Utils.hideProgressDialog(WebViewActivity.this);
                    mInProgress = false;
                }
                // Triggers onPrepareOptionsMenu, which sets back and forward from canGoBack and
                // canGoForward.
                invalidateOptionsMenu();
            }

        });

        mWebView.loadUrl(data.toString().replace(getApplicationContext().getPackageName(), "http"));
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs again after each invalidateOptionsMenu call, so the buttons follow the history
        // after every load.
        menu.findItem(R.id.button_back).setEnabled(mWebView.canGoBack());
        menu.findItem(R.id.button_forward).setEnabled(mWebView.canGoForward());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items have empty titles and show only icons, always in the action bar.
        MenuItem item = menu.add(0, R.id.button_back, 0, "");
        item.setIcon(R.drawable.ic_back_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, R.id.button_reload, 0, "");
        item.setIcon(com.lorlalin.core.R.drawable.ic_reload);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(0, R.id.button_forward, 0, "");
        item.setIcon(R.drawable.ic_forward_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id ==  android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.button_back) {
            mWebView.goBack();
            return true;
        }
        if (id == R.id.button_reload) {
            mWebView.reload();
            return true;
        }
        if (id == R.id.button_forward) {
            mWebView.goForward();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back key steps through page history first and leaves the activity only when there is
        // no page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel(BaseProgressFragment fragment) {
        // Cancelling the progress fragment aborts the current load.
        mWebView.stopLoading();
    }

    @Override
    public String getTrackableName() {
        return "WebView";
    }

}
