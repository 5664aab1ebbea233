/*
 * Runs an HttpRequest over java.net.HttpURLConnection. executeHttpRequest opens the connection,
 * applies timeouts, method and headers, and for POST or PUT writes the body. It returns an
 * HttpResult that reads status, headers and body from that same connection only when asked, and
 * closing the result disconnects. Requests come from fromUri or REQUEST_FACTORY.
 */
package com.ellaza.asyncrequest.requests.http;

import android.net.Uri;
import android.os.Bundle;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ConnectionError;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpURLRequest extends HttpRequest {

    /**
     * Creates requests with Uri.EMPTY; executing one whose Uri is still empty fails, since new
     * URL("") throws MalformedURLException, reported as ConnectionError.
     */
    public static final HttpRequestFactory REQUEST_FACTORY = new HttpRequestFactory() {
        @Override
        public HttpRequest createHttpRequest() {
            return HttpURLRequest.fromUri(Uri.EMPTY);
        }
    };

    /**
     * Static entry point, because the Uri constructor is private.
     */
    public static HttpURLRequest fromUri(Uri uri) {
        return new HttpURLRequest(uri);
    }

    public HttpURLRequest() {

    }

    private HttpURLRequest(Uri uri) {
        super(uri);
    }

    @Override
    HttpResult executeHttpRequest(RequestContext context, String method, Uri uri, Map<String, String> httpHeaders,
                                  HttpBody body, Bundle extRequestParams) throws ResponseError, RequestCanceledException {
        // Declared outside the try so the catch can disconnect a connection opened before the
        // failure.
        HttpURLConnection openedConnection = null;
        try {
            URL httpUrl = new URL(uri.toString());
            final HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
            openedConnection = urlConnection;
            // Zero or negative timeouts from the params fall back to 30000 ms, as in
            // HttpApacheClientRequest.
            long connectionTimeout = extRequestParams.getLong(CONN_PARAM_TIMEOUT, 0);
            long soTimeout = extRequestParams.getLong(CONN_PARAM_SO_TIMEOUT, 0);
            // A stored connection timeout of 5000 gives 5000 ms, while a missing key reads as 0
            // and gives 30000 ms; values are cast to int for the connection API.
            urlConnection.setConnectTimeout((int) (connectionTimeout > 0 ? connectionTimeout : CONNECTION_TIMEOUT));
            urlConnection.setReadTimeout((int) (soTimeout > 0 ? soTimeout : SO_TIMEOUT));
            // handle headers
            urlConnection.setRequestMethod(method);
            // Each header overwrites any earlier value of the same name on the connection.
            for (Map.Entry<String, String> headerEntry: httpHeaders.entrySet()) {
                urlConnection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
            // handle body (need to be sent only if method is PUT or POST)
            if (body != null && (METHOD_POST.equals(method) || METHOD_PUT.equals(method))) {
                urlConnection.setDoOutput(true); // need for POST and PUT
                // Content-Length comes from getLength, so it must match the bytes the body stream
                // yields.
                urlConnection.setRequestProperty("Content-Length", Long.toString(body.getLength()));
                InputStream bodyStream = null;
                OutputStream ostream = null;
                try {
                    // Copies the body through a 4096-byte buffer until the stream reports end of
                    // input.
                    byte[] buffer = new byte[4096];
                    bodyStream = body.getStream(context);
                    ostream = urlConnection.getOutputStream();
                    int read;
                    while ((read = bodyStream.read(buffer)) != -1) {
                        ostream.write(buffer, 0, read);
                    }
                } finally {
                    // Output is closed before the body stream; close failures are only logged so
                    // they do not replace an exception already in flight.
                    if (ostream != null)
                        try {
                            ostream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (bodyStream != null)
                        try {
                            bodyStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
            // Nothing has been read from the response yet; each accessor below asks the
            // connection, which sends the request and waits for the reply on first use.
            return new HttpResult() {

                private Map<String, String> mHeaders;

                @Override
                public InputStream getStream() throws ResponseError, RequestCanceledException {
                    try {
                        // IOExceptions from the response side become ResponseError rather than
                        // ConnectionError.
                        return urlConnection.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new ResponseError(e);
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws ResponseError, RequestCanceledException {
                    // Built once from the connection and cached.
                    if (mHeaders == null) {
                        mHeaders = new HashMap<String, String>();
                        String hName;
                        // Walks header fields by index until the first missing one; a field with
                        // no key, such as the status line, is skipped.
                        for (int i = 0; urlConnection.getHeaderField(i) != null; i++) {
                            hName = urlConnection.getHeaderFieldKey(i);
                            if (hName == null)
                                continue;
                            // Looks the value up by name, which for a repeated header returns its
                            // last value, so duplicates collapse into one entry.
                            mHeaders.put(hName, urlConnection.getHeaderField(hName));
                        }
                    }
                    return mHeaders;
                }

                @Override
                public int getCode() throws ResponseError, RequestCanceledException {
                    // read response code
                    try {
                        return urlConnection.getResponseCode();
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new ResponseError(e);
                    }
                }

                @Override
                public void close() throws IOException {
                    // Closing the result disconnects the connection rather than just closing a
                    // stream.
                    urlConnection.disconnect();
                }
            };
        } catch (IOException e) {
            // Any IOException while opening, configuring or writing disconnects the connection and
            // is reported as ConnectionError.
            if (openedConnection != null)
                openedConnection.disconnect();
            throw new ConnectionError(e);
        }
    }
}
