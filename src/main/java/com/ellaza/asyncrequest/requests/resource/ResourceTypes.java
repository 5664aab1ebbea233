/*
 * Shared MIME type strings; ResourceRequest implements this interface so its subclasses can use
 * the constants unqualified, and the form-urlencoded value matches the content type
 * RestApiRequest's default body strategy reports.
 */
package com.ellaza.asyncrequest.requests.resource;

public interface ResourceTypes {
    public static final String TYPE_TEXT_HTML = "text/html";
    public static final String TYPE_TEXT_XML = "text/xml";
    public static final String TYPE_TEXT_JSON = "text/json";
    public static final String TYPE_TEXT_CSS = "text/css";
    public static final String TYPE_TEXT_CSV = "text/csv";
    public static final String TYPE_TEXT_JAVASCRIPT = "text/javascript";
    public static final String TYPE_TEXT_PLAIN = "text/plain";
    public static final String TYPE_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String TYPE_APPLICATION_JAVASCRIPT = "application/javascript";
}
