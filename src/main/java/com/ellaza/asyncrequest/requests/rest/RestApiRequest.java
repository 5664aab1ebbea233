/*
 * Builds and runs REST calls on top of a wrapped HttpRequest. A Builder gets an HttpRequest from a
 * factory, writes method, headers, body and timeouts straight into it, and buffers base URL,
 * action and parameters until getRequest assembles the final URI and body and stores the
 * HttpRequest in the argument Bundle via fromHttpRequest. execute reads that HttpRequest back,
 * answers GET calls from the context's cache service when it holds a result, otherwise runs the
 * request and caches 2xx GET results. Pluggable strategies decide how parameters join the URL or
 * form the body.
 */
package com.ellaza.asyncrequest.requests.rest;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpApacheClientRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequestFactory;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.requests.http.HttpURLRequest;
import com.ellaza.asyncrequest.route.HttpRoute;
import com.ellaza.asyncrequest.services.HttpResultCacheService;
import com.ellaza.asyncrequest.util.DebugUtils;
import com.ellaza.asyncrequest.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RestApiRequest extends Request<HttpResult> {
    /**
     * Published to the request context with Boolean.TRUE when execute returns a cached result
     * instead of running the HTTP request.
     */
    public static final String FLAG_CACHED_RESULT = "requests.rest.RestApiRequest.CACHED_RESULT";
    private static final String PARAM_HTTP_REQUEST = "HTTP_REQUEST";

    public static final UrlCreationStrategy AMPERSAND_URL_STRATEGY = new UrlCreationStrategy() {
        public StringBuilder createUrl(StringBuilder baseUrl, List<KeyValueParam> params) {
            if (baseUrl.indexOf("?") == -1) {
                baseUrl.append('?');
            }
            for (KeyValueParam param : params) {
                if (baseUrl.charAt(baseUrl.length() - 1) != '?') {
                    baseUrl.append('&');
                }
                baseUrl.append(UrlUtils.encode(param.key));
                baseUrl.append('=');
                baseUrl.append(UrlUtils.encode(param.value));
            }
            return baseUrl;
        }
    };
    public static final UrlCreationStrategy SLASH_URL_STRATEGY = new UrlCreationStrategy() {
        public StringBuilder createUrl(StringBuilder baseUrl, List<KeyValueParam> params) {
            for (KeyValueParam param : params) {
                if (baseUrl.charAt(baseUrl.length() - 1) != '/') {
                    baseUrl.append('/');
                }
                baseUrl.append(UrlUtils.encode(param.key));
                baseUrl.append('=');
                baseUrl.append(UrlUtils.encode(param.value));
            }
            return baseUrl;
        }
    };

    /**
     * Joins encoded pairs with '&' only between them, so (k,v),(x,y) gives "k=v&x=y" and an empty
     * list gives an empty body.
     */
    public static final BodyCreationStrategy AMPERSAND_BODY_STRATEGY = new BodyCreationStrategy() {
        public String getContentType() {
            return "application/x-www-form-urlencoded";
        }

        public StringBuilder createBody(List<KeyValueParam> params) {
            StringBuilder body = new StringBuilder();
            for (KeyValueParam param : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(UrlUtils.encode(param.key));
                body.append('=');
                body.append(UrlUtils.encode(param.value));
            }
            return body;
        }
    };

    /**
     * Factory method.
     */
    public static RestApiRequest fromHttpRequest(HttpRequest httpRequest) {
        // getHttpRequest, execute, cancel and toString all read the HttpRequest back from this
        // same Bundle key.
        RestApiRequest restApiRequest = new RestApiRequest();
        Bundle bundle = restApiRequest.getRequestArguments();
        bundle.putParcelable(PARAM_HTTP_REQUEST, httpRequest);
        return restApiRequest;
    }

    public HttpRequest getHttpRequest() {
        return getRequestArguments().getParcelable(PARAM_HTTP_REQUEST);
    }

    @Override
    public HttpResult execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException {
        final HttpRequest httpRequest = getHttpRequest();

        // Only GET requests consult the cache, and only when the context supplies the cache
        // service; otherwise the service stays null and both cache steps are skipped.
        HttpResultCacheService httpResultCacheService = "GET".equals(httpRequest.getMethod()) ? (HttpResultCacheService) rCtx.getService("services.HttpResultCacheService") : null;
        if (httpResultCacheService != null) {
            HttpResult cachedHttpResult = httpResultCacheService.loadHttpResultFromCache();
            if (cachedHttpResult != null) {
                // The flag is published before returning so observers can tell this result came
                // from the cache rather than the network.
                rCtx.publishData(FLAG_CACHED_RESULT, Boolean.TRUE);
                return cachedHttpResult;
            }
        }

        final HttpResult httpResult = httpRequest.execute(rCtx);

        if (httpResultCacheService != null) {
            final int code = httpResult.getCode();
            // Only 2xx codes are stored; a 304 or 404 result is returned but never cached.
            if (code >= 200 && code < 300) {
                httpResultCacheService.storeHttpResultInCache(httpResult);
            }
        }

        return httpResult;
    }

    @Override
    public void cancel() {
        super.cancel();

        // After the base class is marked cancelled, cancellation is forwarded to the wrapped
        // HttpRequest as well.
        final HttpRequest httpRequest = getHttpRequest();
        httpRequest.cancel();
    }

    @Override
    public String toString() {
        HttpRequest currentHttpRequest = getRequestArguments().getParcelable(PARAM_HTTP_REQUEST);
        // Returns "EMPTY" when no HttpRequest was stored, as after the public no-arg constructor.
        return currentHttpRequest != null ? currentHttpRequest.toString() : "EMPTY";
    }

    /**
     * Implementations may append to the passed builder; getRequest continues with whatever builder
     * is returned.
     */
    public interface UrlCreationStrategy {
        public StringBuilder createUrl(StringBuilder baseUrl, List<KeyValueParam> params);
    }

    public interface BodyCreationStrategy {
        public String getContentType();

        public StringBuilder createBody(List<KeyValueParam> params);
    }

    public static final class KeyValueParam {
        public final String key;
        public final String value;

        public KeyValueParam(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The HttpRequest is created once in the constructor and is the object the finished
     * RestApiRequest wraps, so calling getRequest twice reuses and further mutates that same
     * instance.
     */
    public static class Builder {
        private String mBaseUrl;
        private String mAction;
        private ArrayList<KeyValueParam> mUrlParams;
        private ArrayList<KeyValueParam> mParams;
        private UrlCreationStrategy mUrlCreationStrategy;
        private BodyCreationStrategy mBodyCreationStrategy;
        private HttpRequest mHttpRequest;

        public Builder(HttpRequestFactory httpRequestFactory) {
            mHttpRequest = httpRequestFactory.createHttpRequest();
            DebugUtils.assertNotNull(mHttpRequest);
            // Defaults are ampersand query strings and form-urlencoded bodies until a strategy
            // setter replaces them.
            mUrlCreationStrategy = AMPERSAND_URL_STRATEGY;
            mBodyCreationStrategy = AMPERSAND_BODY_STRATEGY;
        }

        public Builder setUrlCreationStrategy(UrlCreationStrategy strategy) {
            DebugUtils.assertNotNull(strategy);
            mUrlCreationStrategy = strategy;
            return this;
        }

        public Builder setBodyCreationStrategy(BodyCreationStrategy strategy) {
            DebugUtils.assertNotNull(strategy);
            mBodyCreationStrategy = strategy;
            return this;
        }

        /**
         * A route only overrides the method when it is non-empty and the base URL when it is
         * non-null; its headers are put into the existing header map, replacing values with the
         * same name.
         */
        public Builder setRoute(HttpRoute httpRoute) {
            DebugUtils.assertNotNull(httpRoute);
            final String httpMethod = httpRoute.getHttpMethod();
            if (!TextUtils.isEmpty(httpMethod)) {
                setHttpMethod(httpMethod);
            }
            final String url = httpRoute.makeUrl();
            if (url != null) {
                setBaseUrl(url);
            }
            final Map<String, String> headers = httpRoute.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    addHeader(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder setBaseUrl(String url) {
            mBaseUrl = url;
            return this;
        }

        public Builder setAction(String action) {
            mAction = action;
            return this;
        }

        /**
         * Always goes into the URL, whatever the HTTP method; entries keep insertion order and
         * duplicates are kept.
         */
        public Builder addUrlParam(String key, String value) {
            if (mUrlParams == null) {
                mUrlParams = new ArrayList<KeyValueParam>();
            }
            mUrlParams.add(new KeyValueParam(key, value));
            return this;
        }

        /**
         * Goes into the URL for GET and into the body for any other method, decided in getRequest
         * from the method set at that moment.
         */
        public Builder addParam(String key, String value) {
            if (mParams == null) {
                mParams = new ArrayList<KeyValueParam>();
            }
            mParams.add(new KeyValueParam(key, value));
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHttpRequest.getHeaders().put(name, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            if (headers != null) {
                final Map<String, String> curHeaders = mHttpRequest.getHeaders();
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    curHeaders.put(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            return this;
        }

        public Builder setHttpMethod(String httpMethod) {
            mHttpRequest.setMethod(httpMethod);
            return this;
        }

        public Builder setBody(HttpRequest.HttpBody body) {
            mHttpRequest.setBody(body);
            return this;
        }

        public Builder setTimeout(long timeout) {
            mHttpRequest.setConnectionTimeout(timeout);
            return this;
        }

        public Builder setSoTimeout(long timeout) {
            mHttpRequest.setSoTimeout(timeout);
            return this;
        }

        public Builder setTrustAllHosts(boolean trustAllHosts) {
            mHttpRequest.setTrustAllHosts(trustAllHosts);
            return this;
        }

        public RestApiRequest getRequest() {
            if (mBaseUrl == null) {
                throw new IllegalStateException("Base url was not set");
            }
            StringBuilder stringBuilder = new StringBuilder(mBaseUrl);

            // The action is joined with exactly one '/' unless the base URL already ends with one.
            if (!TextUtils.isEmpty(mAction)) {
                if (stringBuilder.charAt(stringBuilder.length() - 1) != '/') {
                    stringBuilder.append('/');
                }
                stringBuilder.append(mAction);
            }

            if (mUrlParams != null) {
                stringBuilder = mUrlCreationStrategy.createUrl(stringBuilder, mUrlParams);
            }

            String method = mHttpRequest.getMethod();
            if ("GET".equals(method)) {
                // A GET request is asserted to have no body set through setBody, since its params
                // go into the URL instead.
                DebugUtils.assertNull(mHttpRequest.getBody());
                if (mParams != null) {
                    stringBuilder = mUrlCreationStrategy.createUrl(stringBuilder, mParams);
                }
            } else {
                if (mParams != null) {
                    // With params on a non-GET request, the generated body is asserted not to
                    // replace one set through setBody; without params, an explicit body is left
                    // untouched.
                    DebugUtils.assertNull(mHttpRequest.getBody());

                    StringBuilder body = mBodyCreationStrategy.createBody(mParams);
                    mHttpRequest.setBody(body.toString());
                    // A Content-Type header added earlier through addHeader or a route takes
                    // precedence over the strategy's type.
                    if (!mHttpRequest.containsHeader("Content-Type")) {
                        mHttpRequest.addHeader("Content-Type", mBodyCreationStrategy.getContentType());
                    }
                }
            }

            mHttpRequest.setUri(Uri.parse(stringBuilder.toString()));
            return fromHttpRequest(mHttpRequest);
        }
    }

    /**
     * Uses the Apache-client HttpRequest factory.
     */
    public static class ApacheClientBuilder extends Builder {
        public ApacheClientBuilder() {
            super(HttpApacheClientRequest.REQUEST_FACTORY);
        }
    }

    /**
     * Uses the HttpURLRequest factory.
     */
    public static class URLBuilder extends Builder {
        public URLBuilder() {
            super(HttpURLRequest.REQUEST_FACTORY);
        }
    }
}
