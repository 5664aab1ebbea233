package com.ellaza.asyncrequest.util;
parcelable RemoteResponse;
