/*
 * Describes an HTTP call as entries in the request's argument bundle and hands them to a subclass
 * to run. The constructor taking a Uri seeds GET, an empty header map and no body; setters
 * overwrite bundle entries, and execute reads them back and passes them, together with the whole
 * bundle for connection settings, to executeHttpRequest. Bodies are Parcelable so they can sit in
 * the bundle, and each turns itself into an InputStream plus a byte length when sent. Two nested
 * handlers turn the raw HttpResult into either a String or an InputStream.
 */
package com.ellaza.asyncrequest.requests.http;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.NoSystemContextException;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.BaseHandler;
import com.ellaza.asyncrequest.requests.resource.ResourceRequest;
import com.ellaza.asyncrequest.util.DebugUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base HTTP request. Method, headers, body and connection settings are kept in the
 * request arguments; subclasses perform the actual call in executeHttpRequest().
 */
public abstract class HttpRequest extends ResourceRequest<HttpResult> implements HttpHeaders {

    /**
     * Default connect timeout in milliseconds (30 * 1000 = 30000), used when no positive value is
     * stored under CONN_PARAM_TIMEOUT.
     */
    public static final long CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * Default read timeout in milliseconds, 30000, used when no positive value is stored under
     * CONN_PARAM_SO_TIMEOUT.
     */
    public static final long SO_TIMEOUT = 30 * 1000;

    public static final String METHOD_GET     = "GET";
    public static final String METHOD_POST    = "POST";
    public static final String METHOD_PUT     = "PUT";
    public static final String METHOD_DELETE  = "DELETE";

    /**
     * Bundle keys for the values execute reads back; they are private, so subclasses reach them
     * only through getMethod, getHeaders and getBody.
     */
    private static final String PARAM_METHOD  = "METHOD";
    private static final String PARAM_HEADERS = "HEADERS";
    private static final String PARAM_BODY    = "BODY";

    /**
     * Connection setting keys, visible to subclasses so executeHttpRequest can read them from the
     * bundle it receives; a setting never set is simply absent from the bundle.
     */
    protected static final String CONN_PARAM_TIMEOUT = "CONNECTION_TIMEOUT";
    protected static final String CONN_PARAM_SO_TIMEOUT = "SO_TIMEOUT";
    protected static final String CONN_PARAM_TRUST_ALL_HOSTS = "TRUST_ALL_HOSTS";

    /**
     * Reads the whole response as UTF-8 text and then closes the result, so the caller gets a
     * String and no longer holds the connection.
     */
    public static class StringResultHandler extends BaseHandler<HttpResult, String> {

        /**
         * Key under which the text is published: the handler's fully qualified class name.
         */
        public static final String KEY_STRING_RESULT =
                StringResultHandler.class.getName();

        /**
         * False when built with the no-arg constructor, in which case the text is only returned
         * and not published to the request context.
         */
        private boolean mPublishResult;

        public StringResultHandler() {

        }

        public StringResultHandler(boolean publishResult) {
            mPublishResult = publishResult;
        }

        @Override
        public String handle(@NonNull RequestContext rCtx, HttpResult rawResult) throws ResponseError, RequestCanceledException {
            // read as a string
            String result = rawResult.getString();
            // close result
            try {
                // getString has already cached the text, so closing here only releases the
                // connection; a close failure is logged and the text is still returned.
                rawResult.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Publishing happens after close, so listeners receive the same string that is
            // returned.
            if (mPublishResult) {
                rCtx.publishData(KEY_STRING_RESULT, result);
            }
            return result;
        }
    }

    /**
     * Hands out the response stream without reading or closing it; the caller owns that stream and
     * must close it, and this handler leaves the HttpResult open.
     */
    public static class InputStreamResultHandler extends BaseHandler<HttpResult, InputStream> {

        @Override
        public InputStream handle(@NonNull RequestContext rCtx, HttpResult rawResult) throws ResponseError, RequestCanceledException {
            return rawResult.getStream();
        }
    }

    /**
     * Stores no defaults; method, headers and body are whatever the arguments bundle already
     * holds, so getHeaders returns null when that entry is absent.
     */
    public HttpRequest() {}

    protected HttpRequest(Uri uri) {
        super(uri);
        // Seeds GET, an empty mutable header map and an explicit null body so the getters return
        // values before any setter runs.
        Bundle args = getRequestArguments();
        args.putString(PARAM_METHOD, METHOD_GET);
        args.putSerializable(PARAM_HEADERS, new HashMap<String, String>());
        args.putParcelable(PARAM_BODY, null);
    }

    public String getMethod() {
        return getRequestArguments().getString(PARAM_METHOD);
    }
    public void setMethod(String method) {
        getRequestArguments().putString(PARAM_METHOD, method);
    }

    public boolean containsHeader(String name) {
        return getHeaders().containsKey(name);
    }
    /**
     * Returns the map held in the bundle; addHeader and containsHeader work on this map instead of
     * storing a new bundle entry.
     */
    public Map<String, String> getHeaders() {
        return (Map<String, String>) getRequestArguments().getSerializable(PARAM_HEADERS);
    }
    /**
     * A second call with the same name replaces the earlier value, since headers are a map; adding
     * Accept twice keeps only the last value.
     */
    public void addHeader(String name, String value) {
        getHeaders().put(name, value);
    }

    public HttpBody getBody() {
        return getRequestArguments().getParcelable(PARAM_BODY);
    }
    public void setBody(HttpBody body) {
        getRequestArguments().putParcelable(PARAM_BODY, body);
    }
    /**
     * Wraps the text in a StringBody, whose length is the encoded byte count rather than the
     * character count.
     */
    public void setBody(String body) {
        setBody(new StringBody(body));
    }

    /**
     * Timeouts are in milliseconds; zero or a negative value makes HttpURLRequest fall back to the
     * 30000 ms default.
     */
    public void setConnectionTimeout(long timeout) {
        getRequestArguments().putLong(CONN_PARAM_TIMEOUT, timeout);
    }

    public void setSoTimeout(long soTimeout) {
        getRequestArguments().putLong(CONN_PARAM_SO_TIMEOUT, soTimeout);
    }

    /**
     * Only stores the flag under CONN_PARAM_TRUST_ALL_HOSTS; any effect depends on
     * executeHttpRequest reading it from the bundle.
     */
    public void setTrustAllHosts(boolean trustAllHosts) {
        getRequestArguments().putBoolean(CONN_PARAM_TRUST_ALL_HOSTS, trustAllHosts);
    }

    /**
     * Final so every subclass goes through the same read of method, Uri, headers and body; the
     * full bundle is passed too so the subclass can read connection settings.
     */
    @Override
    public final HttpResult execute(@NonNull RequestContext rCtx) throws ResponseError, RequestCanceledException {
        Bundle args = getRequestArguments();
        return executeHttpRequest(rCtx, args.getString(PARAM_METHOD), getUri(),
                getHeaders(), getBody(), args);
    }

    /**
     * Package-private, so implementations must live in this package. The body may be null, and the
     * raw bundle is passed for the CONN_PARAM_* lookups.
     */
    abstract HttpResult executeHttpRequest(RequestContext context, String method, Uri uri, Map<String, String> httpHeaders,
                                           HttpBody body, Bundle extRequestParams) throws ResponseError, RequestCanceledException;

    /**
     * Marks bodies whose content can be shown as text; toString prints that text instead of the
     * body's class name.
     */
    public interface StringContainer {
        String getString();
    }

    /**
     * A request body that can be stored in the arguments bundle and replayed as a stream.
     * getLength should equal the number of bytes that stream yields, since it is sent as
     * Content-Length.
     */
    public interface HttpBody extends Parcelable {
        /**
         * This interface-level CREATOR is null; unparceling uses the CREATOR declared on each
         * concrete body class.
         */
        Parcelable.Creator<HttpBody> CREATOR = null;

        InputStream getStream(RequestContext context);
        long getLength();
    }

    /**
     * Body read from an asset file descriptor, using the descriptor's declared length as the body
     * length.
     */
    public static final class AssetFileDescriptorBody implements HttpBody {

        private AssetFileDescriptor mAssetFileDescriptor;

        public AssetFileDescriptorBody(AssetFileDescriptor parcelable) {
            mAssetFileDescriptor = parcelable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mAssetFileDescriptor, flags);
        }

        /**
         * Opens a new stream on each call; an IOException is rethrown unchecked, which lets
         * CompoundBody close the streams it already opened.
         */
        @Override
        public InputStream getStream(RequestContext context) {
            InputStream inputStream = null;
            try {
                inputStream = mAssetFileDescriptor.createInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            return inputStream;
        }

        @Override
        public long getLength() {
            return mAssetFileDescriptor.getLength();
        }

        public static final Parcelable.Creator<AssetFileDescriptorBody> CREATOR = new Parcelable.Creator<AssetFileDescriptorBody>()
        {

            @Override
            public AssetFileDescriptorBody createFromParcel(Parcel source) {
                // Reads back the descriptor written by writeToParcel, loading it with the
                // framework class loader for AssetFileDescriptor.
                return new AssetFileDescriptorBody(source.readParcelable(AssetFileDescriptor.class.getClassLoader()));
            }

            @Override
            public AssetFileDescriptorBody[] newArray(int size) {
                return new AssetFileDescriptorBody[size];
            }
        } ;
    }

    public static final class ContentUriBody implements HttpBody {

        private Uri mUri;
        private int mContentLength;

        public ContentUriBody(Uri contentUri, int contentLength) {
            // Requires the content scheme, checked through DebugUtils.assertTrue.
            DebugUtils.assertTrue(ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme()));
            mUri = contentUri;
            mContentLength = contentLength;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Uri first, then length; createFromParcel reads them back in this same order.
            dest.writeParcelable(mUri, flags);
            dest.writeInt(mContentLength);
        }

        @Override
        public InputStream getStream(RequestContext context) {
            // Needs the Android context held by the request context to reach the ContentResolver;
            // without it NoSystemContextException is thrown, which must be unchecked since
            // getStream declares no exceptions.
            Context sysContext = context.getSystemContext();
            if (sysContext == null) {
                throw new NoSystemContextException();
            }
            InputStream inputStream = null;
            try {
                inputStream = sysContext.getContentResolver().openInputStream(mUri);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            return inputStream;
        }

        @Override
        public long getLength() {
            // Returns the caller's value as given, so it goes out unchanged as Content-Length.
            return mContentLength;
        }

        public static final Parcelable.Creator<ContentUriBody> CREATOR = new Parcelable.Creator<ContentUriBody>()
        {

            @Override
            public ContentUriBody createFromParcel(Parcel source) {
                return new ContentUriBody(source.readParcelable(Uri.class.getClassLoader()), source.readInt());
            }

            @Override
            public ContentUriBody[] newArray(int size) {
                return new ContentUriBody[size];
            }
        } ;
    }

    /**
     * Body streamed from a file on disk.
     */
    public static final class FileBody implements HttpBody {

        private File mFile;

        public FileBody(File file) {
            mFile = file;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // File is Serializable, so it is written as a serialized object and cast back on read.
            dest.writeSerializable(mFile);
        }

        @Override
        public InputStream getStream(RequestContext context) {
            InputStream inputStream = null;
            try {
                // A missing file fails here, only when the body is sent, as an unchecked exception
                // wrapping FileNotFoundException.
                inputStream = new FileInputStream(mFile);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
            return inputStream;
        }

        @Override
        public long getLength() {
            // Measured on every call, so it reflects the file's size at send time; File.length
            // returns 0 for a file that does not exist.
            return mFile.length();
        }

        public static final Parcelable.Creator<FileBody> CREATOR = new Parcelable.Creator<FileBody>()
        {

            @Override
            public FileBody createFromParcel(Parcel source) {
                return new FileBody((File)source.readSerializable());
            }

            @Override
            public FileBody[] newArray(int size) {
                return new FileBody[size];
            }
        } ;
    }

    /**
     * Text body; the string is also exposed through StringContainer so toString can print it.
     */
    public static final class StringBody implements HttpBody, StringContainer {

        private String mString;

        public StringBody(String string) {
            mString = string;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mString);
        }

        @Override
        public InputStream getStream(RequestContext context) {
            // Encodes with the platform default charset, the same encoding getLength counts, so
            // the stream and Content-Length agree.
            return new ByteArrayInputStream(mString.getBytes());
        }

        @Override
        public long getLength() {
            // Counts encoded bytes: with UTF-8 (Android's default), "héllo" is 5 characters but 6
            // bytes.
            return mString.getBytes().length;
        }

        @Override
        public String getString() {
            return mString;
        }

        public static final Parcelable.Creator<StringBody> CREATOR = new Parcelable.Creator<StringBody>()
        {
            @Override
            public StringBody createFromParcel(Parcel source) {
                return new StringBody(source.readString());
            }

            @Override
            public StringBody[] newArray(int size) {
                return new StringBody[size];
            }
        } ;
    }

    /**
     * Joins several bodies into one, sent back to back in array order.
     */
    public static final class CompoundBody implements HttpBody {

        private HttpBody[] mBodies;

        public CompoundBody(HttpBody[] bodies) {
            mBodies = bodies;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelableArray(mBodies, flags);
        }

        @Override
        public InputStream getStream(RequestContext context) {
            // Opens every part's stream up front; SequenceInputStream then reads them one after
            // another.
            ArrayList<InputStream> streams = new ArrayList<InputStream>(mBodies.length);
            try {
                for (HttpBody body : mBodies) {
                    streams.add(body.getStream(context));
                }
            } catch (RuntimeException e) {
                for (InputStream opened : streams) {
                    try {
                        opened.close();
                    } catch (IOException ignored) {
                    }
                }
                throw e;
            }
            return new SequenceInputStream(Collections.enumeration(streams));
        }

        @Override
        public long getLength() {
            // Sum of the part lengths: a 10-byte StringBody and a 90-byte FileBody give 100.
            int len = 0;
            for (int i = 0; i < mBodies.length; i++) {
                len += mBodies[i].getLength();
            }
            return len;
        }

        public static final Parcelable.Creator<CompoundBody> CREATOR = new Parcelable.Creator<CompoundBody>()
        {
            @Override
            public CompoundBody createFromParcel(Parcel source) {
                // readParcelableArray returns Parcelable[], so the parts are copied into an
                // HttpBody[]; CompoundBody's class loader is used to find the part classes.
                Parcelable[] parcelables = source.readParcelableArray(CompoundBody.class.getClassLoader());
                HttpBody[] bodies = new HttpBody[parcelables.length];
                System.arraycopy(parcelables, 0, bodies, 0, parcelables.length);
                return new CompoundBody(bodies);
            }

            @Override
            public CompoundBody[] newArray(int size) {
                return new CompoundBody[size];
            }
        } ;
    }

    /**
     * Body holding any object that is turned into JSON text on first use, through a pluggable
     * generator that defaults to Gson.
     */
    public static final class JsonBody implements HttpBody, StringContainer {

        /**
         * Stateless Gson-backed generator; it writes nothing to a parcel, and its CREATOR just
         * makes a new instance.
         */
        public static final class GsonJsonGenerator implements JsonGenerator {
            @Override
            public String generateJson(Object jsonObject) {
                return new Gson().toJson(jsonObject);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) { }

            public static final Parcelable.Creator<GsonJsonGenerator> CREATOR = new Parcelable.Creator<GsonJsonGenerator>()
            {
                @Override
                public GsonJsonGenerator createFromParcel(Parcel source) {
                    return new GsonJsonGenerator();
                }

                @Override
                public GsonJsonGenerator[] newArray(int size) {
                    return new GsonJsonGenerator[size];
                }
            } ;

        }

        /**
         * Shared default generator for the one-argument constructor.
         */
        private static final JsonGenerator GSON_GENERATOR = new GsonJsonGenerator();

        /**
         * Generators must be Parcelable because JsonBody writes its generator into the parcel.
         */
        public interface JsonGenerator extends Parcelable {
            String generateJson(Object jsonObject);
        }

        private Object mJsonObject;
        /**
         * Cache of the generated text; null until first needed and not written to the parcel, so
         * an unparceled body generates it again.
         */
        private transient String mJsonString;
        private JsonGenerator mJsonGenerator;

        public JsonBody(Object jsonObject) {
            this(jsonObject, GSON_GENERATOR);
        }

        public JsonBody(Object jsonObject, JsonGenerator jsonGenerator) {
            DebugUtils.assertNotNull(jsonGenerator);
            mJsonObject = jsonObject;
            mJsonGenerator = jsonGenerator;
        }

        /**
         * A null object yields an empty string, so getLength gives 0 and the stream is empty.
         */
        private void generateJsonString() {
            if (mJsonObject == null) {
                mJsonString = "";
            } else {
                mJsonString = mJsonGenerator.generateJson(mJsonObject);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The object goes through Parcel.writeValue, so it must be a type Parcel supports; the
            // cached string is not written.
            dest.writeValue(mJsonObject);
            dest.writeParcelable(mJsonGenerator, flags);
        }

        @Override
        public InputStream getStream(RequestContext context) {
            // Goes through getString so generation runs at most once and the bytes match
            // getLength.
            return new ByteArrayInputStream(getString().getBytes());
        }

        @Override
        public long getLength() {
            // Generates on first call; an object that Gson renders as {"a":1} gives 7 bytes.
            if (mJsonString == null) {
                generateJsonString();
            }
            return mJsonString.getBytes().length;
        }

        @Override
        public String getString() {
            if (mJsonString == null) {
                generateJsonString();
            }
            return mJsonString;
        }

        public static final Parcelable.Creator<JsonBody> CREATOR = new Parcelable.Creator<JsonBody>()
        {
            @Override
            public JsonBody createFromParcel(Parcel source) {
                // Uses this creator's class loader for both the object and the generator.
                ClassLoader cl = getClass().getClassLoader();
                return new JsonBody(source.readValue(cl), source.readParcelable(cl));
            }

            @Override
            public JsonBody[] newArray(int size) {
                return new JsonBody[size];
            }
        } ;
    }

    @Override
    public String toString() {
        // Reads the same bundle entries as execute, for logging.
        Bundle bundle = getRequestArguments();
        String method = bundle.getString(PARAM_METHOD);
        Uri uri = getUri();
        Map<String, String> headers = getHeaders();
        String bodyStr;
        HttpBody body = getBody();
        if (body == null) {
            bodyStr = "null";
        } else if (body instanceof StringContainer) {
            bodyStr = ((StringContainer) body).getString();
        } else {
            bodyStr = body.getClass().toString();
        }
        // A 600-character JSON body prints as its first 512 characters followed by "...".
        if (bodyStr != null && bodyStr.length() > 512) {
            bodyStr = bodyStr.substring(0, 512) + "...";
        }
        return String.format("HttpRequest[method=%s, uri=%s, body=%s, headers=%s]",
                method, uri, bodyStr, headers);
    }
}
