package com.lorlalin.core.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lorlalin.core.R;
import com.lorlalin.core.fragments.dialogs.WebViewDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays the browser for the 3-D Secure form that a screen shows in WebViewDialog (Robolectric's WebView loads nothing). */
public final class SecureForm {
    private SecureForm() {
    }

    /**
     * Waits for the screen to open WebViewDialog under request 2300, confirms the form there as the customer would
     * (the form posted to its action on the server, the confirm page loaded) and hands the dialog's result back to the
     * screen. Returns the form's HTML.
     */
    public static String confirm(Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // the started-for-result queue is shared by all activities: starts left there by earlier screens are passed over
        assertTrue("form opened", AppHarness.idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            while (next != null && !WebViewDialog.class.getName().equals(next.intent.getComponent().getClassName())) {
                shadow.getNextStartedActivityForResult();
                next = shadow.peekNextStartedActivityForResult();
            }
            return next != null;
        }, 10000));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(started.intent, shadow.getNextStartedActivity()); // taken off the plain queue too, as followed
        assertEquals(2300, started.requestCode);
        WebViewDialog dialog = Robolectric.buildActivity(WebViewDialog.class, started.intent).setup().get();
        WebView web = dialog.findViewById(R.id.secure_web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        String html = shadowWeb.getLastLoadDataWithBaseURL().data;

        assertEquals(200, submit(html));
        String confirmUrl = html.replaceFirst("(?s).*action=\"([^\"]+)\".*", "$1");
        shadowWeb.getWebViewClient().onPageStarted(web, confirmUrl, null);
        shadowWeb.getWebViewClient().onPageFinished(web, confirmUrl);
        assertTrue(dialog.isFinishing());
        assertEquals(WebViewDialog.RESULT_SECURE_CONFIRMED, shadowOf(dialog).getResultCode());

        shadow.receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return html;
    }

    /** What the browser does with the form: posts it to its action, answering the HTTP status. */
    private static int submit(String html) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]*)\"").matcher(html);
        assertTrue(html, action.find() && token.find());
        HttpURLConnection http = (HttpURLConnection) new URL(action.group(1)).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("token=" + token.group(1)).getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        http.disconnect();
        return status;
    }
}
