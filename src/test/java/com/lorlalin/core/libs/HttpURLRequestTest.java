/*
 * Opens a local socket that takes connections but never answers. It runs a REST request against it
 * on a ThreadExecutor and checks that the request ends with a ResponseError once its 500 ms read
 * timeout passes.
 */
package com.lorlalin.core.libs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.executors.ThreadExecutor;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.lorlalin.core.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class HttpURLRequestTest {

    /** A request with a read timeout ends with an error once a server that took the connection stays silent that long. */
    @Test
    public void requestToASilentServerFailsAfterItsReadTimeout() throws Exception {
        // Port 0 lets the system pick a free port, and the backlog of 50 lets connections complete
        // without accept being called, so the client connects and then waits for a reply that
        // never comes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            RestApiRequest request = new RestApiRequest.URLBuilder()
                    .setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/")
                    .setSoTimeout(500)
                    .getRequest();
            AsyncResult<String> result = new ThreadExecutor().execute(
                    RequestContext.createDefaultContext(RuntimeEnvironment.getApplication(), request),
                    request, new HttpRequest.StringResultHandler(), null);

            assertTrue("the request still waits for the server", AppHarness.idleUntil(result::isCompleted, 5000));
            try {
                // waitForResult rethrows the request's error; if it returns normally the request
                // got a result, and fail() rejects that.
                result.waitForResult();
                fail();
            } catch (ResponseError expected) {
            }
        }
    }
}
