package com.ellaza.asyncrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.executors.ServiceExecutor;
import com.ellaza.asyncrequest.handlers.RemoteHandler;
import com.ellaza.asyncrequest.handlers.json.SimpleJSONObjectParser;
import com.ellaza.asyncrequest.requests.http.HttpApacheClientRequest;
import com.ellaza.asyncrequest.requests.http.HttpResult;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServiceExecutorTest {

    /** Parses the HTTP body as a JSON object inside the bound service, as the app's handlers do. */
    public static class JsonHandler extends RemoteHandler<HttpResult, JSONObject> {
        @Override
        public JSONObject handle(@NonNull RequestContext rCtx, HttpResult rawResult) throws ResponseError, RequestCanceledException {
            return new SimpleJSONObjectParser().handle(rCtx, rawResult.getString());
        }
    }

    @Test
    public void requestThroughBoundServiceReturnsParsedJson() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/menu", exchange -> {
            byte[] body = ("{\"name\":\"Pasta\",\"method\":\"" + exchange.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ServiceExecutor.Service.class),
                    Robolectric.setupService(ServiceExecutor.Service.class).onBind(null));

            RestApiRequest request = new RestApiRequest.Builder(HttpApacheClientRequest.REQUEST_FACTORY)
                    .setHttpMethod("GET")
                    .setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort())
                    .setAction("menu")
                    .getRequest();
            ServiceExecutor executor = new ServiceExecutor(app);
            AsyncResult<JSONObject> result = executor.execute(
                    RequestContext.createDefaultContext(app, request), request, new JsonHandler(), null);

            for (int i = 0; i < 500 && !result.isCompleted(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(result.hasResult());
            JSONObject json = result.waitForResult();
            assertEquals("Pasta", json.getString("name"));
            assertEquals("GET", json.getString("method"));
        } finally {
            server.stop(0);
        }
    }
}
