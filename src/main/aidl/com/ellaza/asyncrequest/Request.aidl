package com.ellaza.asyncrequest;
parcelable Request;
