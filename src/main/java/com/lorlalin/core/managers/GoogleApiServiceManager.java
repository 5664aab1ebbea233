/*
 * Looks up the address for a latitude and longitude through the Google Maps geocode endpoint and
 * parses the JSON reply into an address model for the listener.
 */
package com.lorlalin.core.managers;

import android.net.Uri;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.app.ServiceManagerContext;

public class GoogleApiServiceManager extends BaseServiceManager
{

    /**
     * This fixed Maps API root is passed to the settings when the manager is built, and the
     * settings return the root that will actually be used.
     */
    private String mBaseUrl = "https://maps.googleapis.com/maps/api/";

    public GoogleApiServiceManager(ServiceManagerContext ctx)
    {
        super(ctx);
        mBaseUrl = ctx.getSettings().getGoogleApiUrl(mBaseUrl);
    }

    @Override
    protected String buildURL(String action)
    {
        // Actions are appended to the Maps API root (the config's, else the fixed one), e.g. "geocode/json".
        return mBaseUrl + action;
    }

    public AsyncResult<GoogleAddressInfo> getAddress(double lat, double lng, ResponseListener<GoogleAddressInfo> listener)
    {
        // The coordinates are sent as one "lat,lng" value such as "43.65,-79.38", next to the API
        // key taken from settings.
        RestApiRequest req = createCommonRequestBuilder("GET")
                .setBaseUrl(buildURL("geocode/json"))
                .addUrlParam("latlng", String.format("%s,%s", Uri.decode(Double.toString(lat)), Uri.decode(Double.toString(lng))))
                .addUrlParam("sensor", "true")
                .addUrlParam("key", getManagerContext().getSettings().getGoogleApiKey())
                .getRequest();

        return executeAsync(req, createJSONObjectHandler(GoogleAddressInfo.class), listener);
    }
}
