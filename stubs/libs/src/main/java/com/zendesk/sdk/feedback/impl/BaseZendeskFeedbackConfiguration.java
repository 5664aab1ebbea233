/*
 * Stand-in for the Zendesk SDK's BaseZendeskFeedbackConfiguration (not served): what a contact
 * request is about. Subclasses (ReceiptActivity, LeftSlideFragment) give the subject.
 */
package com.zendesk.sdk.feedback.impl;

import java.io.Serializable;

public abstract class BaseZendeskFeedbackConfiguration implements Serializable {

    public BaseZendeskFeedbackConfiguration() {
    }

    public abstract String getRequestSubject();
}
