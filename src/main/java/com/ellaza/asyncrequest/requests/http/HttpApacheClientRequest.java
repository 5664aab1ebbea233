/*
 * Sends one HTTP request through the Apache HttpClient and hands back the response as a lazily
 * read result. The executeHttpRequest method builds a GET, DELETE, POST or PUT object, adds the
 * headers and takes timeouts and the trust choice from args. It stores the request in mRequest
 * under the instance lock so that cancel, which shares that lock, can abort it while it is
 * running. The returned HttpResult keeps the response and the client it came from, and its close
 * method drains the entity and shuts that client down.
 */
package com.ellaza.asyncrequest.requests.http;

import static com.ellaza.asyncrequest.util.DebugUtils.DEBUG;
import static com.ellaza.asyncrequest.util.DebugUtils.debug;

import android.net.Uri;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ConnectionError;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.util.DebugUtils.Debuggable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpApacheClientRequest extends HttpRequest implements Debuggable {
	public static HttpApacheClientRequest fromUri(Uri uri){
		return new HttpApacheClientRequest(uri);
	}
	/**
	 * Builds its instances with Uri.EMPTY, so the request's real address has to come from
	 * elsewhere before it runs.
	 */
	public static final HttpRequestFactory REQUEST_FACTORY = new HttpRequestFactory() {
		
		@Override
		public HttpRequest createHttpRequest() {
			return HttpApacheClientRequest.fromUri(Uri.EMPTY);
		}
	};
	
	public HttpApacheClientRequest(){}
	private HttpApacheClientRequest(Uri uri) {
		super(uri);
	}

	private HttpRequestBase mRequest;

	@Override
	HttpResult executeHttpRequest(RequestContext requestContext, final String method, Uri uri,
			final Map<String, String> httpHeaders, HttpBody body, final Bundle args)
			throws ResponseError, RequestCanceledException {
		// String bodies are logged in full, while stream bodies are shown only as the word
		// "stream" so the stream is not read before it is sent.
		if (DEBUG) {
			String content = "stream";
			if(body instanceof StringContainer){
				content = ((StringContainer) body).getString();
			}
			debug(this, String.format(
					"executeHttpRequest[%s] started: method=%s, httpHeaders=%s, body=%s", uri, method, httpHeaders,
					content));
		}

		final HttpRequestBase request;
		// Method names must match exactly in upper case, so "get" or "PATCH" ends in the
		// IllegalArgumentException below. A body is attached only for POST and PUT and is ignored
		// for GET and DELETE.
		if ("GET".equals(method)) {
			request = new HttpGet(uri.toString());
		} else if ("DELETE".equals(method)) {
			request = new HttpDelete(uri.toString());
		} else if ("POST".equals(method) || "PUT".equals(method)) {
			HttpEntityEnclosingRequestBase entityRequest;
			if ("POST".equals(method)) {
				entityRequest = new HttpPost(uri.toString());
			} else {
				entityRequest = new HttpPut(uri.toString());
			}
			

			if (body != null) {
				if(body instanceof StringContainer){
					try {
						// String bodies are sent as UTF-8. An encoding failure is rethrown
						// unchecked because the method's throws clause cannot carry it.
						entityRequest.setEntity(new StringEntity(((StringContainer) body).getString(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}else{
					// Stream bodies are opened here with the request context and sent with the
					// length that the body reports.
					entityRequest.setEntity(new InputStreamEntity(body.getStream(requestContext), body.getLength()));
				}
			}
			request = entityRequest;
		} else {
			throw new IllegalArgumentException();
		}

		for (Entry<String, String> headerEntry : httpHeaders.entrySet()) {
			request.addHeader(headerEntry.getKey(), headerEntry.getValue());
		}

		try {
			final DefaultHttpClient httpclient;
			{
				BasicHttpParams httpParams = new BasicHttpParams();
				// A value above zero in args overrides the class default, and zero, a negative
				// value or a missing key falls back to it. For example, CONNECTION_TIMEOUT=5000
				// gives 5000, while an absent key reads as 0 and gives the default. The long value
				// is cast to int before it is passed on.
				long connectionTimeout = args.getLong("CONNECTION_TIMEOUT", 0);
				long soTimeout = args.getLong("SO_TIMEOUT", 0);
				HttpConnectionParams.setConnectionTimeout(httpParams, (int) (connectionTimeout > 0 ? connectionTimeout
						: CONNECTION_TIMEOUT));
				HttpConnectionParams.setSoTimeout(httpParams, (int) (soTimeout > 0 ? soTimeout : SO_TIMEOUT));
				if (args.getBoolean("TRUST_ALL_HOSTS", false)) {
					httpclient = createDefaultTrustHttpClient(httpParams);
				} else {
					httpclient = new DefaultHttpClient(httpParams);
				}
			}

			// A cancel that lands before this point stops the call before any network work starts.
			// Setting mRequest under the lock lets cancel see the request and abort it during
			// execute.
			requestContext.checkIfCanceled();
			synchronized (this) {
				mRequest = request;
			}

			final HttpResponse response = httpclient.execute(mRequest);
			// The second check throws RequestCanceledException if cancel ran while execute was
			// blocked, so a cancelled call never returns a result.
			requestContext.checkIfCanceled();
			if (DEBUG) {
				final StatusLine sLine = response.getStatusLine();
				debug(this,
						String.format("executeHttpRequest[%s] finished with STATUS: %d", uri,
								(sLine == null ? 0 : sLine.getStatusCode())));
			}

			return new HttpResult() {
				private Map<String, String> mHeaders;

				@Override
				public InputStream getStream() throws ResponseError, RequestCanceledException {
					InputStream stream = null;
					try {
						// A missing entity shows up as a NullPointerException here. It is turned,
						// like I/O and state errors, into a ResponseError.
						stream = response.getEntity().getContent();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						throw new ResponseError(e);
					} catch (IOException e) {
						e.printStackTrace();
						throw new ResponseError(e);
					} catch (NullPointerException e) {
						e.printStackTrace();
						throw new ResponseError(e);
					}
					return stream;
				}

				@Override
				public Map<String, String> getHeaders() throws ResponseError, RequestCanceledException {
					// Headers are copied once and cached. If a header name repeats, the later
					// value overwrites the earlier one in the map.
					if (mHeaders == null) {
						mHeaders = new HashMap<String, String>();

						Header[] oriHeaders = response.getAllHeaders();
						for (Header header : oriHeaders) {
							mHeaders.put(header.getName(), header.getValue());
						}

					}
					return mHeaders;
				}

				@Override
				public int getCode() throws ResponseError, RequestCanceledException {
					final StatusLine sLine = response.getStatusLine();
					// Returns 0 when the response has no status line.
					return (sLine == null ? 0 : sLine.getStatusCode());
				}

				@Override
				public void close() throws IOException {
					HttpEntity entity = response.getEntity();
					try {
						if (entity != null) {
							// Drains the entity so its connection can be released; then this call's
							// client is shut down so its connections are closed.
							entity.consumeContent();
						}
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
				}
			};
		} catch (ClientProtocolException e) {
			if (DEBUG) {
				debug(this, String.format("executeHttpRequest[%s] finished with ERROR: %s", uri, e.toString()));
			}
			throw new ConnectionError(e);

		} catch (IOException e) {
			if (DEBUG) {
				debug(this, String.format("executeHttpRequest[%s] finished with ERROR: %s", uri, e.toString()));
			}
			throw new ConnectionError(e);
		} catch (RequestCanceledException e) {
			if (DEBUG) {
				debug(this, String.format("executeHttpRequest[%s] canceled", uri));
			}
			throw e;
		}
	}

	@Override
	public synchronized void cancel() {
		super.cancel();

		if (mRequest != null && !mRequest.isAborted()) {
			try{
			mRequest.abort();
			}catch(NetworkOnMainThreadException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getDebugTag() {
		return "HttpResult";
	}

	@Override
	public boolean isDebugEnabled() {
		// Always returns true, so whether messages appear depends on the DEBUG flag and on debug.
		return true;
	}

	/**
	 * Takes its sockets from an SSLContext that it holds, rather than from the parent's own setup.
	 * The superclass still supplies the hostname verifier used for layered sockets.
	 */
	private static class ContextSSLSocketFactory extends SSLSocketFactory {
		private SSLContext sslContext;

		/**
		 * Builds a TLS context whose trust managers come from the given key store, using the
		 * platform's default trust algorithm.
		 */
		public ContextSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);

			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		public ContextSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException,
				KeyStoreException, UnrecoverableKeyException {
			// Passes a null key store to the parent and then uses the given context for every
			// socket it creates.
			super((KeyStore) null);
			sslContext = context;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// The host is checked against the certificate after the TLS socket is built. A
			// mismatch makes the verifier throw, so the socket is never returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

	}

	// Client that checks server certificates and host names with the platform defaults; falls back to a default client on failure.
	private static DefaultHttpClient createDefaultTrustHttpClient(BasicHttpParams apacheHttpParams) {
		// Plain http goes to port 80, and https goes to port 443 through the context-based
		// factory. The thread-safe connection manager is built with the same params, so the
		// timeouts apply.
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			SSLContext ctx = SSLContext.getInstance("TLS");

			// Null key and trust managers make the context use the platform's default trust store
			// and its default source of randomness.
			ctx.init(null, null, null);
			SSLSocketFactory sslSocketFactory = new ContextSSLSocketFactory(ctx);
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(apacheHttpParams, schemeRegistry);
			return new DefaultHttpClient(ccm, apacheHttpParams);
		} catch (Exception ex) {
			return new DefaultHttpClient(apacheHttpParams);
		}
	}
}
