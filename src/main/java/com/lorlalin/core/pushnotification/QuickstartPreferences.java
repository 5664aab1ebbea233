/*
 * Action names for push notification code; TEST_ACCEPTED is the local broadcast
 * MyFirebaseMessagingService sends.
 */
package com.lorlalin.core.pushnotification;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TEST_ACCEPTED = "testAccepted";
}
