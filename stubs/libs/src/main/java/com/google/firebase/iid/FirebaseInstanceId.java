/*
 * Stand-in for Firebase's FirebaseInstanceId (see messaging.FirebaseMessagingService): the
 * device's push token, made once per process since no push service can hand one out here.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
