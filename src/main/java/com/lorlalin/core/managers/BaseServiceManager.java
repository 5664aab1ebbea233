package com.lorlalin.core.managers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.LinkedHandler;
import com.ellaza.asyncrequest.handlers.ListConverter;
import com.ellaza.asyncrequest.handlers.json.SimpleJSONListParser;
import com.ellaza.asyncrequest.handlers.json.SimpleJSONObjectParser;
import com.ellaza.asyncrequest.requests.http.HttpApacheClientRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.DebugUtils;
import com.ellaza.asyncrequest.util.JSONUtils;
import com.lorlalin.core.api.model.IResourceField;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.handlers.ErrorChecker;
import com.lorlalin.core.managers.handlers.RemoteObjectHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extended {@link BaseManager} for serving HTTP requests.
 */
public abstract class BaseServiceManager extends BaseManager implements Consts {

    /**
     * Format request {@code HTTP} methods as {@link String}.
     */
    protected enum RequestMethod {
        /**
         * The request methods use these names through toString() as the HTTP method strings.
         * Checks elsewhere compare against "GET", "POST" and "PUT", so the names must match the
         * HTTP verbs exactly.
         */
        GET,
        PUT,
        POST,
        DELETE
    }

    public static final String ACTION_ACCOUNT_CHANGED = "com.lorlalin.core.managers.ACCOUNT_CHANGED";
    public static final String ACTION_RESTAURANT_UPDATED = "com.lorlalin.core.managers.RESTAURANT_UPDATED";

    public static final String ACTION_DIETARY_PREFS_CHANGED = "com.lorlalin.core.ACTION_DIETARY_PREFS_CHANGED";

    public static final String EXTRA_SIGNED_IN = "SIGNED_IN";
    public static final String EXTRA_SIGNED_OUT = "SIGNED_OUT";

    private static final Gson sGson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        sGson = gsonBuilder.create();
    }

    protected static String toJSON(Object obj) {
        // Every use of the shared Gson instance goes through this lock.
        synchronized (sGson) {
            return sGson.toJson(obj);
        }
    }

    private ServiceManagerContext mServiceManagerContext;
    private String mLogTag;


    protected BaseServiceManager(ServiceManagerContext managerContext) {
        super(managerContext);

        mServiceManagerContext = managerContext;

        Context context = managerContext.getAppContext();

        // Outside debug builds mLogTag stays null, and the response handlers receive a null tag.
        if (DebugUtils.hasDebugFlag(context)) {
            mLogTag = this.getClass().getSimpleName();
        }
    }

    public ServiceManagerContext getServiceManagerContext() {
        return mServiceManagerContext;
    }

    /**
     * Performs asynchronous API (MAEGAN) request.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param queryParams URL parameters
     * @param bodyPayload plain text body
     * @param respClazz JSON object mapping class
     * @param listener {@link ResponseListener}
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, List<RestApiRequest.KeyValueParam> queryParams,
                                         String bodyPayload, final Class<T> respClazz, ResponseListener<T> listener) {
        // Uses the default flags value 7 and timeout 0, which means the per-method default is
        // chosen in createCommonRequestBuilder.
        return request(method, url, queryParams, bodyPayload, respClazz, 0L, listener, RequestManager.FLAG_DEFAULTS);
    }

    /**
     * Performs asynchronous API (MAEGAN) request.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param queryParams URL parameters
     * @param bodyPayload object permitting mapping JSON body
     * @param respClazz JSON object mapping class
     * @param listener {@link ResponseListener}
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, List<RestApiRequest.KeyValueParam> queryParams,
                                         Object bodyPayload, final Class<T> respClazz, ResponseListener<T> listener) {
        return request(method, url, queryParams, bodyPayload, respClazz, 0L, listener, RequestManager.FLAG_DEFAULTS);
    }

    /**
     * Performs asynchronous API (MAEGAN) request.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param queryParams URL parameters
     * @param bodyPayload plain text body
     * @param respClazz JSON object mapping class
     * @param listener {@link ResponseListener}
     * @param flags for response processing
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, List<RestApiRequest.KeyValueParam> queryParams,
                                         String bodyPayload, final Class<T> respClazz, ResponseListener<T> listener, int flags) {
        return request(method, url, queryParams, bodyPayload, respClazz, 0L, listener, flags);
    }

    /**
     * Performs asynchronous API (MAEGAN) request.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param queryParams URL parameters
     * @param bodyPayload plain text body
     * @param respClazz JSON object mapping class
     * @param timeout connection timeout
     * @param listener {@link ResponseListener}
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, List<RestApiRequest.KeyValueParam> queryParams,
                                         String bodyPayload, final Class<T> respClazz, long timeout, ResponseListener<T> listener) {
        return request(method, url, queryParams, bodyPayload, respClazz, timeout, listener, RequestManager.FLAG_DEFAULTS);
    }

    /**
     * Performs asynchronous API (MAEGAN) request.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param queryParams URL parameters
     * @param bodyPayload plain text body
     * @param respClazz JSON object mapping class
     * @param timeout connection timeout
     * @param listener {@link ResponseListener}
     * @param <T> object permitting mapping JSON response
     * @param flags for response processing
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, List<RestApiRequest.KeyValueParam> queryParams,
                                         String bodyPayload, final Class<T> respClazz, long timeout,
                                         ResponseListener<T> listener, int flags) {
        String httpMethod = method.toString();
        String httpQuery = createQuery(queryParams);
        // A null or empty parameter list leaves the URL unchanged. Otherwise "a/b" with x=1 and
        // y=2 becomes "a/b?x=1&y=2", so url must not already contain a query.
        String httpUrl = TextUtils.isEmpty(httpQuery) ? url : url + "?" + httpQuery;

        RestApiRequest.Builder requestBuilder = createMaeganRequestBuilder(httpMethod, timeout)
                .setBaseUrl(httpUrl);

        // Add body payload, if exists
        if (bodyPayload != null) {
            // Sent as plain text. The Object overload below sends a JSON body instead.
            requestBuilder.setBody(new HttpRequest.StringBody(bodyPayload));
        }

        RestApiRequest request = requestBuilder.getRequest();
        // Always sets the 0x10 bit: the default flags 7 become 0x17 (23). The overloads that take
        // no query parameters pass 16 alone.
        return executeAsync(request,
                createObjectHandler(respClazz, mLogTag),
                listener, flags | RequestManager.FLAG_USE_SERVICE_EXECUTOR);
    }

    /**
     * Performs asynchronous API (MAEGAN) request with payload.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param queryParams URL parameters
     * @param bodyPayload object permitting mapping JSON body
     * @param respClazz JSON object mapping class
     * @param timeout connection timeout
     * @param listener {@link ResponseListener}
     * @param flags for response processing
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, List<RestApiRequest.KeyValueParam> queryParams,
                                         Object bodyPayload, final Class<T> respClazz, long timeout,
                                         ResponseListener<T> listener, int flags) {
        String httpMethod = method.toString();
        String httpQuery = createQuery(queryParams);
        String httpUrl = TextUtils.isEmpty(httpQuery) ? url : url + "?" + httpQuery;

        RestApiRequest.Builder requestBuilder = createMaeganRequestBuilder(httpMethod, timeout)
                .setBaseUrl(httpUrl);

        // Add body payload, if exists
        if (bodyPayload != null) {
            // Sent as a JSON body built from the object, in contrast to the plain String body
            // above.
            requestBuilder.setBody(new HttpRequest.JsonBody(bodyPayload));
        }

        RestApiRequest request = requestBuilder.getRequest();
        return executeAsync(request,
                createObjectHandler(respClazz, mLogTag),
                listener, flags | RequestManager.FLAG_USE_SERVICE_EXECUTOR);
    }

    /**
     * Performs asynchronous API (MAEGAN) request without payload.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param respClazz JSON object mapping class
     * @param listener {@link ResponseListener}
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, final Class<T> respClazz, ResponseListener<T> listener) {
        // Takes no query string and uses the default timeout; flags are always 16 here.
        String httpMethod = method.toString();
        RestApiRequest.Builder requestBuilder = createMaeganRequestBuilder(httpMethod)
                .setBaseUrl(url);

        RestApiRequest request = requestBuilder.getRequest();
        return executeAsync(request,
                createObjectHandler(respClazz, mLogTag),
                listener, RequestManager.FLAG_USE_SERVICE_EXECUTOR);
    }

    /**
     * Performs asynchronous API (MAEGAN) request with payload and without URL parameters.
     *
     * @param method {@link RequestMethod} constant
     * @param url API URL
     * @param bodyPayload plain text body
     * @param respClazz JSON object mapping class
     * @param listener {@link ResponseListener}
     * @param <T> object permitting mapping JSON response
     * @return {@link AsyncResult} of request
     */
    protected <T> AsyncResult<T> request(RequestMethod method, String url, String bodyPayload,
                                         final Class<T> respClazz, ResponseListener<T> listener) {
        String httpMethod = method.toString();
        RestApiRequest.Builder requestBuilder = createMaeganRequestBuilder(httpMethod)
                .setBaseUrl(url);

        if (bodyPayload != null) {
            requestBuilder.setBody(new HttpRequest.StringBody(bodyPayload));
        }

        RestApiRequest request = requestBuilder.getRequest();
        return executeAsync(request,
                createObjectHandler(respClazz, mLogTag),
                listener, RequestManager.FLAG_USE_SERVICE_EXECUTOR);
    }

    /**
     * Creates builder of {@link RestApiRequest}.
     * @param method {@link RequestMethod} constant
     * @return {@link com.ellaza.asyncrequest.requests.rest.RestApiRequest.Builder}
     */
    protected RestApiRequest.Builder createMaeganRequestBuilder(String method) {
        return createMaeganRequestBuilder(method, 0L);
    }

    /**
     * Creates builder of {@link RestApiRequest} with connection timeout.
     * @param method {@link RequestMethod} constant
     * @param timeout connection timeout
     * @return {@link com.ellaza.asyncrequest.requests.rest.RestApiRequest.Builder}
     */
    protected RestApiRequest.Builder createMaeganRequestBuilder(String method, long timeout) {
        RestApiRequest.Builder requestBuilder = createCommonRequestBuilder(method, timeout);
        requestBuilder.addHeaders(getHeaders());
        // Content-Type is added only for POST and PUT. A DELETE or GET request gets no
        // Content-Type header, even when it has a body.
        if ("POST".equals(method) || "PUT".equals(method)) {
            Settings settings = getManagerContext().getSettings();
            requestBuilder.addHeader(
                    "Content-Type",
                    String.format("application/json; charset=%s", settings.getApiCharset())
            );
        }
        return requestBuilder;
    }

    /**
     * Creates common builder of {@link RestApiRequest}.
     * @param method {@link RequestMethod} constant
     * @return {@link com.ellaza.asyncrequest.requests.rest.RestApiRequest.Builder}
     */
    protected RestApiRequest.Builder createCommonRequestBuilder(String method) {
        return createCommonRequestBuilder(method, 0L);
    }

    /**
     * Creates common builder of {@link RestApiRequest} with connection timeout.
     * @param method {@link RequestMethod} constant
     * @param timeout connection timeout, 0 for the default one
     * @return {@link com.ellaza.asyncrequest.requests.rest.RestApiRequest.Builder}
     */
    protected RestApiRequest.Builder createCommonRequestBuilder(String method, long timeout) {
        // Negative timeouts are rejected; 0 means use the default.
        DebugUtils.assertTrue(timeout >= 0L);
        RestApiRequest.Builder requestBuilder = new RestApiRequest.Builder(HttpApacheClientRequest.REQUEST_FACTORY)
                .setHttpMethod(method);

        // With timeout 0, GET requests wait 30000 ms and all other methods 80000 ms. The same
        // value is used for both the connect timeout and the socket timeout.
        if (timeout == 0L) {
            if ("GET".equals(method)) {
                timeout = TIMEOUT_SHORT;
            } else {
                timeout = TIMEOUT_MID;
            }
        }
        requestBuilder.setTimeout(timeout);
        requestBuilder.setSoTimeout(timeout);

        if (getManagerContext().getSettings().isDebug()) {
            requestBuilder.setTrustAllHosts(true);
        }

        return requestBuilder;
    }

    /**
     * Gets base URL of certain service.
     * @param settings Application {@link Settings}
     * @param serviceName service name that constructs final URL
     * @return API URL
     */
    protected static String getServiceUrl(Settings settings, String serviceName) {
        // No separator is added between the base URL and the service name, so the base must end
        // with "/". For example, base "B/", service "menu" and version "2" give "B/menu/2/".
        return String.format("%s%s/%s/",
                settings.getBaseUrl(),
                serviceName,
                settings.getApiVersion()
        );
    }

    /**
     * Creates final URL parameters.
     * @param params the {@link List} with provided URL parameters
     * @return URL parameters
     */
    private String createQuery(List<RestApiRequest.KeyValueParam> params) {
        // Both null and an empty list give "", so request() adds no "?".
        if (params == null) {
            return "";
        }

        StringBuilder queryStringBuffer = new StringBuilder();
        for (RestApiRequest.KeyValueParam param : params) {
            // Each pair is written with a leading "&" and the first one is removed afterwards,
            // e.g. "&a=1&b=2" becomes "a=1&b=2".
            queryStringBuffer.append("&");
            queryStringBuffer.append(urlEncodePair(param.key, param.value));
        }

        if (queryStringBuffer.length() > 0) {
            queryStringBuffer.deleteCharAt(0);
        }
        return queryStringBuffer.toString();
    }

    private String urlEncodePair(String k, String v) {
        // Always encodes as UTF-8, whatever the API charset in Settings is; a space becomes "+".
        // Neither the key nor the value may be null, since URLEncoder.encode fails on null.
        try {
            return String.format("%s=%s",
                    URLEncoder.encode(k, "UTF-8"),
                    URLEncoder.encode(v, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported, so this path is not expected; the exception is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    protected Map<String, String> getHeaders() {
        return mServiceManagerContext.generateCommonHeaders();
    }

    /**
     * Makes URL from the fragment provided.
     *
     * @param fragment URL part that should be connected with another tokens
     * @return built URL
     */
    protected abstract String buildURL(String fragment);

    protected String createFilter(IResourceField... fields) {
        // Returns null, not "", when no fields are given.
        if (fields==null || fields.length==0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        for (IResourceField f : fields) {
            sb.append(f.getName()).append(',');
        }
        // Removes the trailing comma; the list has at least one field here. For example, fields
        // named "id" and "name" give "id,name".
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Empty hooks that subclasses may override to keep state across recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle inState) {
    }

    protected final <T,E> AsyncResult<E> executeAsync(final Request<T> request,
                                                            final ResultHandler<T, E> handler,
                                                            final ResponseListener<E> listener) {
        return executeAsync(request, handler, listener, RequestManager.FLAG_DEFAULTS);
    }

    protected final <T,E> AsyncResult<E> executeAsync(final Request<T> request,
                                                            final ResultHandler<T, E> handler,
                                                            final ResponseListener<E> listener, int flags) {
        return getManagerContext().getRequestManager().executeServiceRequest(
                getServiceManagerContext(), request, handler, listener, flags
        );
    }

    protected static <T> ResultHandler<HttpResult, T> createObjectHandler(Class<T> clazz, String logTag) {
        return new RemoteObjectHandler<>(clazz, logTag);
    }

    @SuppressWarnings("WeakerAccess")
    protected <T extends JSONObjectResult> ResultHandler<HttpResult, T> createJSONObjectHandler(final Class<T> clazz) {
        // Checks the response for errors first, then parses it as a JSON object, then maps it onto
        // clazz.
        return LinkedHandler
                .from(ErrorChecker.getInstance())
                .then(new SimpleJSONObjectParser())
                .then(new ResultHandler<JSONObject, T>() {

                    @Override
                    public T handle(RequestContext rCtx, JSONObject rawResult) throws ResponseError, RequestCanceledException {
                        return JSONUtils.createJSONObjectResult(rawResult, clazz);
                    }
                });
    }

    @SuppressWarnings("WeakerAccess")
    protected <T extends JSONObjectResult> ResultHandler<HttpResult, ArrayList<T>> createJSONListHandler(final Class<T> clazz) {
        // Same chain as createJSONObjectHandler, but parses a JSON list and converts each element
        // to clazz.
        return LinkedHandler
                .from(ErrorChecker.getInstance())
                .then(new SimpleJSONListParser())
                .then(new ListConverter<>(new ResultHandler<JSONObject, T>() {

                    @Override
                    public T handle(@NonNull RequestContext rCtx, JSONObject rawResult) throws ResponseError, RequestCanceledException {
                        return JSONUtils.createJSONObjectResult(rawResult, clazz);
                    }
                }));
    }
}
