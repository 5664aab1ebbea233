package com.ellaza.asyncrequest.route;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ellaza.asyncrequest.util.ParcelUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base Uri plus a route template whose "{:KEY}" placeholders are filled from the arguments in
 * makeUrl.
 */
public class ResourceRoute implements Parcelable {
	
	private String mBaseUri;
	private String mRoute;
	private Map<String, String> mArguments;
	
	public ResourceRoute(String baseUri, String route) {
		mBaseUri = baseUri;
		mRoute = route;
		mArguments = new HashMap<String, String>();
	}
	
	/**
	 * Reads in the same order writeToParcel writes: base Uri, route, arguments.
	 */
	protected ResourceRoute(Parcel source) {
		mBaseUri = source.readString();
		mRoute = source.readString();
		mArguments = ParcelUtils.readMap(source);
	}
	
	/**
	 * Uri where resource is located
	 */
	public String getBaseUri() {
		return mBaseUri;
	}
	
	/**
	 * Set Uri that points to location of resource
	 * @param baseUrl
	 */
	public void setBaseUrl(String baseUrl) {
		mBaseUri = baseUrl;
	}
	
	/**
	 * route to resource in route format with "{:KEY}" patterns for arguments
	 */
	public String getRoute() {
		return mRoute;
	}
	/**
	 * Set route to resource in route format with "{:KEY}" patterns for arguments
	 * @param route
	 */
	public void setRoute(String route) {
		mRoute = route;
	}
	
	/**
	 * Arguments that should be replaced in route when request is created
	 */
	public Map<String, String> getArguments() {
		return mArguments;
	}
	
	/**
	 * Set argument to route
	 * @param name argument name that will be used in format String.format("{:%s}", key)
	 * @param value argument value
	 */
	public void setArgument(String name, String value) {
		mArguments.put(name, value);
	}
	
	public String makeUrl() {
		final boolean isBaseUriEmpty = TextUtils.isEmpty(mBaseUri);
		if(isBaseUriEmpty && TextUtils.isEmpty(mRoute))
			return null;
		
		String url;
		if(isBaseUriEmpty) {
			url = mRoute;
		} else if(mRoute == null) {
			url = mBaseUri;
		} else {
			url = mBaseUri.charAt(mBaseUri.length() - 1) == '/'
					? (mBaseUri + mRoute) 
					: (mBaseUri + "/" + mRoute);
		}
		if(!mArguments.isEmpty()) {
			for(Map.Entry<String, String> entry : mArguments.entrySet()) {
				// Replaces every occurrence of the placeholder. Placeholders with no matching
				// argument stay in the URL as written.
				url = url.replace(String.format("{:%s}", entry.getKey()), entry.getValue());
			}
		}

		return url;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mBaseUri);
		dest.writeString(mRoute);
		ParcelUtils.writeMap(mArguments, dest);
	}
	
	public static final Creator<ResourceRoute> CREATOR = new Creator<ResourceRoute>() {
		
		@Override
		public ResourceRoute[] newArray(int size) {
			return new ResourceRoute[size];
		}

		@Override
		public ResourceRoute createFromParcel(Parcel source) {
			return new ResourceRoute(source);
		}
	};

}
