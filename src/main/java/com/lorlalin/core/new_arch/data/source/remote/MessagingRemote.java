/*
 * Returns the Firebase instance-ID token as the messaging token, read from FirebaseInstanceId on
 * each getToken call.
 */
package com.lorlalin.core.new_arch.data.source.remote;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorlalin.core.new_arch.data.source.MessagingSource;

public class MessagingRemote implements MessagingSource {

    @Override
    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

}
