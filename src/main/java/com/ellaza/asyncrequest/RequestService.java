/*
 * Named service that request code can register and look up in a RequestContext.
 */
package com.ellaza.asyncrequest;

import android.support.annotation.NonNull;

public interface RequestService {
    @NonNull
    String getName();
}
