/*
 * Makes the executor's own service unbindable, runs an empty request through a ServiceExecutor
 * backed by a ThreadExecutor, and checks that the result completes with the error for a failed
 * connection. Handler returns its input unchanged, so only the binding step can fail the request.
 */
package com.lorlalin.core.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.executors.ServiceExecutor;
import com.ellaza.asyncrequest.executors.ThreadExecutor;
import com.ellaza.asyncrequest.handlers.RemoteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceExecutorTest {

    /** A request whose service cannot be bound ends with an error instead of waiting forever. */
    @Test
    public void requestFailsWhenServiceCannotBeBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric then fails any bindService call for that component.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ServiceExecutor.Service.class));
        Request<Object> request = Request.empty();
        AsyncResult<Object> result = new ServiceExecutor(app, ServiceExecutor.Service.class, new ThreadExecutor())
                .execute(RequestContext.createDefaultContext(app, request), request, new Handler(), null);

        // The loop sleeps in real time for up to 5 seconds and never idles the main looper while
        // it waits.
        long deadline = System.currentTimeMillis() + 5000;
        while (!result.isCompleted() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("the request still waits for the service", result.isCompleted());
        try {
            result.waitForResult();
            fail();
        } catch (ResponseError e) {
            // The message is matched exactly, so a change to the error text breaks this check.
            assertEquals("Cannot connect to service", e.getMessage());
        }
    }

    public static class Handler extends RemoteHandler<Object, Object> {
        @Override
        public Object handle(RequestContext rCtx, Object input) {
            return input;
        }
    }
}
