package com.ellaza.asyncrequest.executors;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.handlers.RemoteHandler;
import com.ellaza.asyncrequest.util.RemoteResponse;

/** Runs a request in the bound ServiceExecutor.Service and hands back its response. */
interface IRemoteServiceExecutor {
    RemoteResponse execute(in Request request, in RemoteHandler handler);
}
