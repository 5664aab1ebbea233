/*
 * Exposes a single accessor that supplies a messaging token string.
 */
package com.lorlalin.core.new_arch.data.source;

public interface MessagingSource {
    String getToken();
}
