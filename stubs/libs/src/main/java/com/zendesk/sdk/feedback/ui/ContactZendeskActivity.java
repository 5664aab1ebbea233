/*
 * Stand-in for the Zendesk SDK's ContactZendeskActivity (not served): Zendesk's support service
 * cannot be had, so it only shows the subject of the configured contact request and finishes.
 */
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class ContactZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseZendeskFeedbackConfiguration configuration = ZendeskConfig.INSTANCE.getContactConfiguration();
        String subject = configuration != null ? configuration.getRequestSubject() : null;
        if (subject != null) {
            Toast.makeText(this, subject, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
