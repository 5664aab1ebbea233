/*
 * Stand-in for the Zendesk SDK's ZendeskConfig (com.zendesk:sdk, served only from Zendesk's own
 * repository): the singleton that holds the contact configuration and ticket custom fields for
 * ContactZendeskActivity. Nothing is sent anywhere.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.request.CustomField;

import java.util.ArrayList;
import java.util.List;

public enum ZendeskConfig {
    INSTANCE;

    private BaseZendeskFeedbackConfiguration mContactConfiguration;
    private List<CustomField> mCustomFields = new ArrayList<CustomField>();
    private String mIdentityName;
    private String mIdentityEmail;

    public void setIdentity(String name, String email) {
        mIdentityName = name;
        mIdentityEmail = email;
    }

    public void setContactConfiguration(BaseZendeskFeedbackConfiguration contactConfiguration) {
        mContactConfiguration = contactConfiguration;
    }

    public BaseZendeskFeedbackConfiguration getContactConfiguration() {
        return mContactConfiguration;
    }

    public void setCustomFields(List<CustomField> customFields) {
        mCustomFields = customFields;
    }
}
