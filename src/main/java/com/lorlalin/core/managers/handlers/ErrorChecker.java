/*
 * Checks HTTP responses before their bodies are used. Any status outside 200–299 is thrown as an
 * ApiError built from the body parsed as an ErrorContainer, or as an InvalidAPIKeyError for key
 * codes. The shared instance is the first link of each RemoteObjectHandler chain, so a failed
 * request throws before its body reaches the model parser.
 */
package com.lorlalin.core.managers.handlers;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.json.GsonJSONObjectParser;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.lorlalin.core.api.model.ErrorContainer;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.errors.InvalidAPIKeyError;

import java.io.StringReader;

public class ErrorChecker extends HttpRequest.StringResultHandler {

    private static final GsonJSONObjectParser<ErrorContainer> sErrorParser =
            new GsonJSONObjectParser<>(ErrorContainer.class);

    private static final ErrorChecker sInstance = new ErrorChecker();

    public static ErrorChecker getInstance() {
        return sInstance;
    }

    public void checkResponse(int responseCode, String responseBody) throws ApiError {
        if (responseCode >= 200 && responseCode < 300) {
            // ignore OK requests
            return;
        }

        // Handled before parsing, since an empty body holds no code or message to read.
        if (responseCode == 403 && responseBody.equalsIgnoreCase("")) {
            // if 403 Forbidden response with empty body
            throw new InvalidAPIKeyError(InvalidAPIKeyError.ERROR_CODE_INVALID_API_KEY, "Invalid API Key");
        }

        // For example, a 401 with code ERR001 throws InvalidAPIKeyError, while a 500 with ERR025
        // throws a plain ApiError.
        ErrorContainer errContainer = parseError(responseBody);
        if (InvalidAPIKeyError.isInvalidAPIKeyError(errContainer.getCode())) {
            throw new InvalidAPIKeyError(errContainer.getCode(), errContainer.getMessage());
        }
        throw new ApiError(errContainer.getCode(), errContainer.getMessage());
    }

    private ErrorContainer parseError(String err) {
        // The parser is a single static object shared by all callers, so each use is locked on it
        // across threads.
        synchronized (sErrorParser) {
            try {
                return sErrorParser.handle(RequestContext.emptyContext(), new StringReader(err));
            } catch (ResponseError responseError) {
                // A body that cannot be parsed surfaces as an unchecked RuntimeException, not as
                // an ApiError.
                throw new RuntimeException(responseError);
            }
        }
    }

    @Override
    public String handle(RequestContext rCtx, HttpResult rawResult) throws ResponseError, RequestCanceledException {
        checkResponse(rawResult.getCode(), rawResult.getString());
        return super.handle(rCtx, rawResult);
    }
}
