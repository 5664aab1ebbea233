/*
 * Holds a request execution that is ready to run. The constructor registers the given services in
 * the request context and makes sure some service is registered under NAME. It then captures the
 * executor, context, request, result handler and listener in a Command. Each call to execute runs
 * that command, which passes the captured values to ExecutorUtils.execute. Because registration
 * happens in the constructor, the services are in the context before any execution starts.
 */
package com.ellaza.asyncrequest.services;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.RequestExecutor;
import com.ellaza.asyncrequest.RequestService;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.ResultHandler;
import com.ellaza.asyncrequest.util.ExecutorUtils;

/**
 * Registers the given services (and itself, unless a service with the same name is given) in the request context
 * and executes the request on demand.
 */
public class RequestExecutorService implements RequestService {

    public static final String NAME = "services.RequestExecutorService";


    private final Command<?, ?> mCommand;

    public <T, R> RequestExecutorService(RequestExecutor executor, RequestContext rCtx, Request<T> request,
                                         ResultHandler<T, R> handler, ResponseListener<R> listener, RequestService... services) {

        // Set when the caller passes its own service named NAME; then this instance is not
        // registered under that name at all.
        boolean alreadyAdded = false;

        // A null or empty varargs array is accepted and only leads to this instance being
        // registered.
        if (services != null && services.length > 0) {
            for (RequestService rService : services) {
                String svcName = rService.getName();
                rCtx.registerService(svcName, rService);
                if (!alreadyAdded && NAME.equals(svcName)) {
                    alreadyAdded = true;
                }
            }
        }

        if (!alreadyAdded) {
            rCtx.registerService(NAME, this);
        }

        mCommand = new Command<>(executor, rCtx, request, handler, listener);
    }

    public void execute() {
        mCommand.run();
    }


    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    /**
     * Generic holder that keeps the T and R types of request, handler and listener matched, which
     * the outer class's wildcard field cannot express.
     */
    private static class Command<T, R> implements Runnable {
        private final RequestExecutor executor;
        private final RequestContext rCxt;
        private final Request<T> request;
        private final ResultHandler<T, R> handler;
        private final ResponseListener<R> listener;

        Command(RequestExecutor executor, RequestContext rCxt, Request<T> request, ResultHandler<T, R> handler,
                ResponseListener<R> listener) {
            this.executor = executor;
            this.rCxt = rCxt;
            this.request = request;
            this.handler = handler;
            this.listener = listener;
        }

        @Override
        public void run() {
            ExecutorUtils.execute(executor, rCxt, request, handler, listener);
        }
    }
}
