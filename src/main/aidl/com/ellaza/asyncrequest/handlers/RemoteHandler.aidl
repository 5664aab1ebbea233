package com.ellaza.asyncrequest.handlers;
parcelable RemoteHandler;
