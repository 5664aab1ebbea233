/*
 * Calls the menu service's REST endpoints for a restaurant's specials (here called features):
 * listing, creating, updating, expiring, fetching the POS menu hierarchy and uploading an asset.
 * Every URL is built by buildURL from settings, and create and update send a JSON body that wraps
 * the special's fields in "specialData". Responses pass through the base class's JSON handlers
 * into model objects for the listener. The asset upload first runs a background task that streams
 * the file as base64 JSON into a temporary file, then posts that file in the same task and deletes
 * it afterwards.
 */
package com.lorlalin.core.managers;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.handlers.LinkedHandler;
import com.ellaza.asyncrequest.handlers.json.SimpleJSONObjectParser;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.api.model.AvailabilityScheduleInfo;
import com.lorlalin.core.api.model.FeatureInfo;
import com.lorlalin.core.api.model.PosMenuItem;
import com.lorlalin.core.api.model.PriceInfo;
import com.lorlalin.core.api.model.UploadResult;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.handlers.ErrorChecker;
import com.lorlalin.core.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureServiceManager extends BaseServiceManager implements Consts
{

    public FeatureServiceManager(ServiceManagerContext ctx)
    {
        super(ctx);
    }

    @Override
    protected String buildURL(String action)
    {
        Settings settings = getManagerContext().getSettings();
        // With base <b>, service "menu", version "2" and action "restaurants/5/specials.json", the
        // URL is "<b>menu/v2/restaurants/5/specials.json", so the base must end with its own
        // separator.
        return String.format("%s%s/v%s/%s",
                settings.getBaseUrl(), settings.getMenuServiceName(), settings.getApiVersion(), action);
    }

    public AsyncResult<ArrayList<FeatureInfo>> getFeatures(long restaurantId,
                                                           ResponseListener<ArrayList<FeatureInfo>> listener)
    {
        // The long id is passed through Long.toString and %s, whereas the int-id methods below use
        // %d.
        RestApiRequest req = createMaeganRequestBuilder("GET")
                .setBaseUrl(buildURL(String.format("restaurants/%s/specials.json", Long.toString(restaurantId))))
                .getRequest();

        return executeAsync(req, createJSONListHandler(FeatureInfo.class), listener);
    }

    public AsyncResult<FeatureInfo> createFeature(long restaurantId, String featureName,
                                                  String featureDescription,
                                                  PriceInfo price,
                                                  Date effectiveDate, Date expiryDate,
                                                  AvailabilityScheduleInfo availabilitySchedule,
                                                  ResponseListener<FeatureInfo> listener)
    {
        // A missing effective date defaults to now, and a missing expiry defaults to the end of
        // the effective day.
        if (effectiveDate==null)
            effectiveDate = new Date();

        if (expiryDate==null)
        {
            expiryDate = Utils.getEndOfDayDate(effectiveDate);
        }

        String effectiveDatetime = Utils.formatDate(effectiveDate);
        String expiryDatetime = Utils.formatDate(expiryDate);
        String body;
        {
            JSONObject bodyObj = new JSONObject();
            try
            {
                JSONObject special = new JSONObject();
                special.put("Name", featureName);
                special.put("Description", featureDescription);
                // In create, price is dereferenced unconditionally, so a null price throws here;
                // update below treats price as optional.
                special.put("Prices", new JSONArray().put(price.asJSONObject()));
                // A date key is left out of the body when its formatted string is null.
                if (effectiveDatetime!=null)
                    special.put("EffectiveDatetime", effectiveDatetime);
                if (expiryDatetime!=null)
                    special.put("ExpiryDatetime", expiryDatetime);
                // A missing schedule is sent as an empty JSON object rather than being omitted.
                special.put("AvailabilitySchedule",
                        availabilitySchedule == null ? new JSONObject() : availabilitySchedule.asJSONObject() );
                bodyObj.put("specialData", special);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // JSON errors are rethrown unchecked, so they reach the caller of this method
                // instead of the listener.
                throw new RuntimeException(e);
            }

            body = bodyObj.toString();
        }

        // Creation posts to the same collection URL that getFeatures reads from.
        RestApiRequest req = createMaeganRequestBuilder("POST")
                .setBaseUrl(buildURL(String.format("restaurants/%s/specials.json", Long.toString(restaurantId))))
                .setBody(new HttpRequest.StringBody(body))
                .getRequest();

        return executeAsync(req, createJSONObjectHandler(FeatureInfo.class), listener);
    }

    public AsyncResult<FeatureInfo> updateFeature(int restaurantId, int featureId,
                                                  String featureName,
                                                  String featureDescription,
                                                  PriceInfo price,
                                                  Date effectiveDate, Date expiryDate,
                                                  AvailabilityScheduleInfo availabilitySchedule,
                                                  ResponseListener<FeatureInfo> listener)
    {
        if (effectiveDate==null)
            effectiveDate = new Date();

        if (expiryDate==null)
        {
            expiryDate = Utils.getEndOfDayDate(effectiveDate);
        }

        String effectiveDatetime = Utils.formatDate(effectiveDate);
        String expiryDatetime = Utils.formatDate(expiryDate);
        String body;
        {
            JSONObject bodyObj = new JSONObject();
            try
            {
                JSONObject special = new JSONObject();
                special.put("Name", featureName);
                special.put("Description", featureDescription);
                // Unlike create, update leaves out the "Prices" key entirely when no price is
                // given.
                if (price!=null)
                {
                    special.put("Prices", new JSONArray().put(price.asJSONObject()));
                }
                if (effectiveDatetime!=null)
                    special.put("EffectiveDatetime", effectiveDatetime);
                if (expiryDatetime!=null)
                    special.put("ExpiryDatetime", expiryDatetime);
                special.put("AvailabilitySchedule",
                        availabilitySchedule == null ? new JSONObject() : availabilitySchedule.asJSONObject() );
                bodyObj.put("specialData", special);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

            body = bodyObj.toString();
        }

        // The feature id follows the collection path with a trailing slash, so restaurant 5 and
        // feature 9 give "restaurants/5/specials.json/9/".
        RestApiRequest req = createMaeganRequestBuilder("PUT")
                .setBaseUrl(buildURL(String.format("restaurants/%d/specials.json/%d/",
                        restaurantId, featureId)))
                .setBody(new HttpRequest.StringBody(body))
                .getRequest();

        return executeAsync(req, createJSONObjectHandler(FeatureInfo.class), listener);
    }

    public AsyncResult<FeatureInfo> expireFeature(int restaurantId, int featureId, ResponseListener<FeatureInfo> listener)
    {
        // Expiry is a bodyless PUT, so restaurant 5 and feature 9 give
        // "restaurants/5/specials.json/9/expire".
        RestApiRequest req = createMaeganRequestBuilder("PUT")
                .setBaseUrl(buildURL(String.format("restaurants/%d/specials.json/%d/expire",
                        restaurantId, featureId)))
                .getRequest();

        return executeAsync(req, createJSONObjectHandler(FeatureInfo.class), listener);
    }

    public AsyncResult<ArrayList<PosMenuItem>> getPosMenuHierarchy(int restaurantId, ResponseListener<ArrayList<PosMenuItem>> listener)
    {
        RestApiRequest req = createMaeganRequestBuilder("GET")
                .setBaseUrl(buildURL(String.format("restaurants/%d/posDailySpecials.json", restaurantId)))
                .getRequest();

        return executeAsync(req, createJSONListHandler(PosMenuItem.class), listener);
    }

    public AsyncResult<UploadResult> uploadAsset(Context ctx, int restaurantId, int featureId, final File assetFile,
                                                 ResponseListener<UploadResult> listener)
    {
        File tmpDir = ctx.getCacheDir();
        // A random UUID name keeps concurrent uploads from sharing a temporary file in the cache
        // directory.
        final File tmpFile = new File(tmpDir, "tmp" + UUID.randomUUID().toString());

        // The request already points at the temporary file, but that file is only filled when the
        // task runs, so the body must be fully written before execute is called.
        final RestApiRequest request = createMaeganRequestBuilder("POST")
                .setBaseUrl(buildURL(String.format("restaurants/%d/specials.json/%d/upload",
                        restaurantId, featureId)))
                .setBody(new HttpRequest.FileBody(tmpFile))
                .getRequest();

        // Writes the asset as base64 JSON into the temp file, then uploads it
        TaskRequest<HttpResult> task = new TaskRequest<HttpResult>()
        {
            @Override
            public HttpResult executeTask(RequestContext rCtx, Bundle data) throws ResponseError, RequestCanceledException
            {
                try
                {
                    {
                        InputStream in = null;
                        OutputStream out = null;
                        try
                        {
                            in = new BufferedInputStream(new FileInputStream(assetFile));
                            out = new BufferedOutputStream(new FileOutputStream(tmpFile));

                            // NO_WRAP keeps the base64 text free of line breaks inside the JSON
                            // string, and NO_CLOSE stops closing bOut from closing out, so the
                            // closing quote can still be written after it.
                            Base64OutputStream bOut = new Base64OutputStream(out, Base64.NO_WRAP | Base64.NO_CLOSE);
                            // The prefix, the base64 bytes and the suffix all go through the same
                            // out, giving a file like { "digitalAsset": "<base64>" }.
                            PrintStream writer = new PrintStream(out);
                            writer.print("{ \"digitalAsset\": \"");

                            // The asset is streamed in 4096-byte chunks, so it is never held in
                            // memory all at once.
                            byte[] bytes = new byte[4096];
                            int r;
                            while ((r = in.read(bytes)) != -1)
                            {
                                bOut.write(bytes, 0, r);
                            }

                            bOut.flush();
                            // Closing the base64 stream writes out its final padded group before
                            // the suffix follows.
                            bOut.close();

                            writer.print("\" }");

                            writer.flush();
                            // Closing the PrintStream also closes out and the file, and the
                            // finally block's second close runs on a stream that is already
                            // closed.
                            writer.close();
                        }
                        catch (Exception e)
                        {
                            // Any failure while building the body is wrapped in a ResponseError,
                            // so it reaches the listener as a request error.
                            throw new ResponseError(e);
                        }
                        finally
                        {
                            if (in != null)
                            {
                                try
                                {
                                    in.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            if (out != null)
                            {
                                try
                                {
                                    out.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The upload runs synchronously inside the task, once the temporary file is
                    // complete.
                    return request.execute(rCtx);
                }
                finally
                {
                    // The temporary file is deleted whether the upload succeeds or throws.
                    tmpFile.delete();
                }
            }
        };

        // The raw result is first checked for errors, then parsed as a JSON object and wrapped in
        // an UploadResult.
        ResultHandler<HttpResult, UploadResult> handler = LinkedHandler.from(ErrorChecker.getInstance())
                .then(new SimpleJSONObjectParser())
                .then(new ResultHandler<JSONObject, UploadResult>()
                {
                    @Override
                    public UploadResult handle(RequestContext rCtx, JSONObject result) throws ResponseError, RequestCanceledException
                    {
                        return new UploadResult(result);
                    }
                });
        return executeAsync(task, handler, listener);
    }

}
