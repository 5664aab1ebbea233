/*
 * Extends a resource route with an HTTPS flag, an HTTP method and a header map. makeUrl builds the
 * URL through ResourceRoute and, when the flag is set, rewrites any other scheme to https.
 * Parceling writes the base fields first and then these three in a fixed order, which the Parcel
 * constructor reads back in the same order.
 */
package com.ellaza.asyncrequest.route;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ellaza.asyncrequest.util.ParcelUtils;

import java.util.Map;

public class HttpRoute extends ResourceRoute {
	
	private boolean mSecure;
	private String mHttpMethod;
	private Map<String, String> mHeaders;

	public HttpRoute(boolean secure, String httpMethod, Map<String, String> headers, String baseUri, String route) {
		super(baseUri, route);
		mSecure = secure;
		mHttpMethod = httpMethod;
		mHeaders = headers;
	}
	
	private HttpRoute(Parcel source) {
		super(source);
		// writeToParcel stores the flag as 1 or 0, and any positive int reads back as secure.
		mSecure = source.readInt() > 0;
		mHttpMethod = source.readString();
		mHeaders = ParcelUtils.readMap(source);
	}

	/**
	 * Is should be secured route (SSL) over HTTPS protocol
	 */
	public boolean isSecure() {
		return mSecure;
	}

	/**
	 * HTTP method to request route
	 */
	public String getHttpMethod() {
		return mHttpMethod;
	}
	
	/**
	 * HTTP headers that should be put into request
	 */
	public Map<String, String> getHeaders() {
		return mHeaders;
	}
	
	@Override
	public String makeUrl() {
		String url = super.makeUrl();
		if(url != null && mSecure) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if(!TextUtils.isEmpty(scheme) && !scheme.equals("https")) {
				uri = uri.buildUpon().scheme("https").build();
				url = uri.toString();
			}
		}
		return url;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mSecure ? 1 : 0);
		dest.writeString(mHttpMethod);
		ParcelUtils.writeMap(mHeaders, dest);
	}
	
	public static final Parcelable.Creator<HttpRoute> CREATOR = new Parcelable.Creator<HttpRoute>() {
		public HttpRoute[] newArray(int size) {
			return new HttpRoute[size];
		}
		
		public HttpRoute createFromParcel(Parcel source) {
			return new HttpRoute(source);
		}
	};

}
