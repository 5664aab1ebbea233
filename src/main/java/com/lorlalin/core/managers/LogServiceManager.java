/*
 * Posts a log entry to the log service as a JSON body holding "action" and "details" and reports
 * the outcome asynchronously. The public postLog delegates to the private overload, which builds
 * the JSON, creates a POST request whose URL comes from buildURL, and hands it to executeAsync
 * together with a handler that turns the raw HTTP result into a LogInfo or a ResponseError.
 * Settings from the manager context supply every part of the URL.
 */
package com.lorlalin.core.managers;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.lorlalin.core.api.model.LogInfo;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions"})
public class LogServiceManager extends BaseServiceManager {
    private String mBaseUrl;

    public LogServiceManager(final ServiceManagerContext context) {
        super(context);

        Settings settings = context.getSettings();
        mBaseUrl = getServiceUrl(settings, settings.getLogServiceName());
    }

    // Joins base URL, log service name, API version and action with no separator between the first
    // two, so the base URL must end with its own. Example: base "B/", service "log", version "2",
    // action "addLog.json" gives "B/log/v2/addLog.json".
    @Override
    protected String buildURL(String action) {
        final Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getLogServiceName(),
                settings.getApiVersion(), action);
    }

    /**
     * Sends log information to the server
     *
     * @param action       Action name
     * @param crashDetails Log details
     */
    public AsyncResult<LogInfo> postLog(String action, String crashDetails) {
        // With no listener, the outcome is seen only through the returned AsyncResult.
        return postLog(action, crashDetails, null);
    }

    // Builds the JSON body first, then the request, then starts it; the listener may be null, in
    // which case the result is seen only through the returned AsyncResult.
    private AsyncResult<LogInfo> postLog(String action, String crashDetails, ResponseListener<LogInfo> responseListener) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("action", action);
            jsonBody.put("details", crashDetails);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while filling the JSON object is rethrown unchecked, so no request is made
            // and the caller gets the exception directly.
            throw new RuntimeException(e);
        }
        String body = jsonBody.toString();

        RestApiRequest apiRequest = createMaeganRequestBuilder("POST")
                .setBaseUrl(buildURL("addLog.json"))
                .setBody(new HttpRequest.StringBody(body))
                .getRequest();

        return executeAsync(apiRequest, new ResultHandler<HttpResult, LogInfo>() {
            @Override
            public LogInfo handle(RequestContext requestContext, HttpResult rawResult)
                    throws ResponseError, RequestCanceledException {

                int code = rawResult.getCode();
                if (code >= 200 && code < 300) {

                    // any 2xx response counts as success; the body is not parsed
                    return new LogInfo(new JSONObject());

                } else {
                    // Any non-2xx code, for example 404, becomes a ResponseError with the message
                    // "http code: 404", which executeAsync passes on as the failed result.
                    throw new ResponseError("http code: " + code);
                }
            }
        }, responseListener);
    }
}
