/*
 * Checks that a link in the app's own scheme, pointing at the local test server, resolves to
 * WebViewActivity and that the started screen loads the same host, port and path over http.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.WebViewActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewLinkTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void appLinkOpensTheWebViewOnTheHttpPage() {
        CustomerApp.start();
        String link = "com.lorlalin.core://127.0.0.1:" + AppHarness.PORT + "/promo.html";
        // An intent with CATEGORY_BROWSABLE matches only activities whose filter declares that
        // category, as for a link tapped in a browser.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(WebViewActivity.class.getName(), handler.activityInfo.name);

        // setClassName makes the intent explicit with the class that resolution picked, while it
        // keeps the scheme link as its data.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                view.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name)).setup().get();
        WebView web = screen.findViewById(R.id.staticWebView);
        // Only the scheme changes from link to loaded URL; host, port and path pass through as
        // they are.
        assertEquals("http://127.0.0.1:" + AppHarness.PORT + "/promo.html", shadowOf(web).getLastLoadedUrl());
    }
}
