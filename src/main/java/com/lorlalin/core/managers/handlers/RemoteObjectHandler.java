/*
 * Turns an HTTP result into an object of a given class through a chain. ErrorChecker throws for
 * statuses outside 2xx, mStringReaderHandler wraps the body and can log it, and a Gson parser
 * builds the object. Only the class and the log tag are parceled; readFromParcel rebuilds the
 * chain from them.
 */
package com.lorlalin.core.managers.handlers;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.LinkedHandler;
import com.ellaza.asyncrequest.handlers.RemoteHandler;
import com.ellaza.asyncrequest.handlers.json.GsonJSONObjectParser;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.util.ParcelUtils;

import java.io.Reader;
import java.io.StringReader;

public class RemoteObjectHandler<T> extends RemoteHandler<HttpResult, T> {

    private Class<T> mClazz;
    private String mLogTag;
    private ResultHandler<HttpResult, T> mObjectHandler;

    /**
     * Leaves every field null, so the instance works only after readFromParcel fills it; until
     * then handle has no chain to call.
     */
    public RemoteObjectHandler() {
    }

    public RemoteObjectHandler(Class<T> clazz) {
        // A null log tag turns off request and response logging.
        this(clazz, null);
    }

    public RemoteObjectHandler(Class<T> clazz, String logTag) {
        mClazz = clazz;
        mLogTag = logTag;
        mObjectHandler = createObjectHandler(clazz);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // Read in the same order writeToParcel writes them: the class first, then the tag.
        mClazz = ParcelUtils.readClass(source, RemoteObjectHandler.class.getClassLoader());
        mLogTag = source.readString();

        // Recreated here because the handler chain itself is never written to the parcel.
        mObjectHandler = createObjectHandler(mClazz);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeClass(mClazz, dest);
        dest.writeString(mLogTag);
    }

    @Override
    public T handle(@NonNull RequestContext rCtx, HttpResult rawResult) throws ResponseError, RequestCanceledException {
        return mObjectHandler.handle(rCtx, rawResult);
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor calls createObjectHandler.
     */
    private final ResultHandler<String, Reader> mStringReaderHandler = new ResultHandler<String, Reader>() {
        @Override
        public Reader handle(@NonNull RequestContext rCtx, String rawResult) throws ResponseError, RequestCanceledException {
            if (mLogTag != null) {
                Request<?> request = rCtx.getRequest();
                final String logMsg = String.format("request: %s;\n\nresponse: %s\n\n", request, rawResult);
                Log.v(mLogTag, logMsg);
            }
            return new StringReader(rawResult);
        }
    };

    /**
     * The method's own T shadows the class's T. The body string from ErrorChecker passes through
     * the reader step into the parser.
     */
    private <T>
    ResultHandler<HttpResult, T> createObjectHandler(Class<T> clazz) {
        return LinkedHandler
                .from(ErrorChecker.getInstance())
                .then(mStringReaderHandler)
                .then(new GsonJSONObjectParser<T>(clazz));
    }
}
