/*
 * Creates new HttpRequest instances without the caller naming the concrete subclass.
 */
package com.ellaza.asyncrequest.requests.http;

public interface HttpRequestFactory {
    HttpRequest createHttpRequest();
}
