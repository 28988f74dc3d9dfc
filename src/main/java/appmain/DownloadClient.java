/*
 * Downloads and uploads over URLConnection. The download and downloadString calls turn an optional
 * body into a StreamWriter and pass it to openUrl. openUrl sets the proxy, user agent, TLS 1.2
 * socket factory, timeouts, Range and method, writes the body, and then returns a wrapped response
 * stream, follows a redirect, or turns the failure into a typed exception. Per-call options
 * (quiet, connect and read timeouts) are thread-local values that are set before the call and
 * removed when openUrl ends; response metadata is stored per thread after each response. Proxy use
 * is decided by a direct-connection check that itself runs through openUrl.
 */
package appmain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class DownloadClient {

	/**
	 * Hosts for which the curl.exe recovery has already been tried; add returns false for a
	 * repeat, so each host gets at most one attempt.
	 */
	private static Collection sslFailedHosts = new CopyOnWriteArraySet<String>();
	private static boolean sslReady = false;
	private static boolean ipv6Unsupported = false;

	static {
		// An https.protocols value that is already set is left alone and no default context is
		// installed; otherwise TLSv1.2 is forced both by property and by a default SSLContext.
		// sslReady becomes true in either case, even if setup failed.
		if (System.getProperty("https.protocols") == null) {
			Log.debug("SSL TLSv1.2: Setting up.");
			try {
				System.setProperty("https.protocols", "TLSv1.2");
				SSLContext context = SSLContext.getInstance("TLSv1.2");
				context.init(null, null, null);
				SSLContext.setDefault(context);
			} catch (Exception ex) {
				Log.error("SSL TLSv1.2: Failed to setup.", ex);
			}
		} else {
			Log.debug("SSL TLSv1.2 already setup: " + System.getProperty("https.protocols"));
		}
		sslReady = true;
	}

	public static boolean isIpv6Unsupported() {
		return ipv6Unsupported;
	}

	/**
	 * Per-thread options for the next openUrl on this thread; its finally block removes them, so
	 * each setter applies to a single request.
	 */
	private static ThreadLocalValue quietLogging = new ThreadLocalValue(false);
	private static ThreadLocalValue connectTimeout = new ThreadLocalValue(null);
	private static ThreadLocalValue readTimeout = new ThreadLocalValue(null);
	/**
	 * Response metadata of the last openUrl on this thread, cleared at the start of each call so a
	 * failed request leaves none from an earlier one.
	 */
	private static ThreadLocal contentType = new ThreadLocal();
	private static ThreadLocal lastModified = new ThreadLocal();
	private static ThreadLocal etag = new ThreadLocal();
	private static ThreadLocal contentLength = new ThreadLocal();
	private static final ThreadLocal responseHeaders = new ThreadLocal();
	/**
	 * Lets only the first SSL context failure log a full error; later ones log a short warning.
	 */
	private static boolean sslWarningPending = true;

	public static String getContentType() {
		return (String) contentType.get();
	}

	/**
	 * Do not output any logs if there is an error downloading.
	 */
	public static void setQuiet(boolean quiet) {
		quietLogging.set(quiet);
	}

	public static void setConnectTimeout(int msTimeout) {
		connectTimeout.set(msTimeout);
	}

	public static void setReadTimeout(int msTimeout) {
		readTimeout.set(msTimeout);
	}

	/**
	 * The system property som.proxycheck.url overrides the built-in address that checkDirectProxy
	 * downloads from.
	 */
	public static String proxyCheckUrl() {
		String proxyCheckUrl = System.getProperty("som.proxycheck.url");
		if (proxyCheckUrl == null)
			proxyCheckUrl = "http://proxycheck.example/checkproxy";
		return proxyCheckUrl;
	}

	public static String downloadString(String url) {
		return downloadString(url, Collections.emptyMap());
	}

	/**
	 * Each entry is split at its first colon and the whitespace after it, so "Accept: text/plain"
	 * maps Accept to text/plain and "X-A: b:c" keeps b:c as the value. Entries without a colon are
	 * logged and skipped, a repeated name keeps its last value, and a null list gives an empty
	 * map.
	 */
	public static Map parseHeaders(List extraHeaders) {
		Map headerMap = new HashMap();
		if (extraHeaders == null)
			return headerMap;
		for (String header : ((List<String>) extraHeaders)) {
			String[] parts = header.split(":\\s*", 2);
			if (parts.length != 2) {
				Log.warn("Failed to split extra header: \"" + header + "\"");
				continue;
			}
			headerMap.put(parts[0], parts[1]);
		}
		return headerMap;
	}

	public static String downloadString(String url, Map<String, String> headers) {
		return downloadString(url, headers, "GET");
	}

	public static String downloadString(String url, Map<String, String> headers, String method) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		download(url, out, headers, (InputStream) null, method);
		// The bytes are decoded with the platform default charset, whatever charset the response
		// declares.
		return new String(out.toByteArray());
	}

	public static void download(String url, OutputStream out, Map<String, String> headers, InputStream body,
			String method) {
		// The headers serve twice: createBody reads Content-Length from them, and openUrl sends
		// them all.
		StreamWriter writer = createBody(headers, body);
		download(url, out, headers, writer, method);
	}

	public static void download(final String url, final OutputStream out, final Map<String, String> headers,
			StreamWriter body, String method) {
		// startByte 0 means no Range header is sent; try-with-resources closes the stream on
		// success or failure.
		try (InputStream in = openStream(url, headers, body, method, 0)) {
			byte[] buffer = new byte[4000];
			int oneByteArrayRead;
			// Each chunk of up to 4000 bytes is written and flushed before the next read.
			while ((oneByteArrayRead = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, oneByteArrayRead);
				out.flush();
			}
		} catch (IOException e) {
			// Only IOException is caught here; runtime exceptions from openUrl, such as
			// CodedAppException for an error status, pass through unchanged.
			Log.error(e);
			throw new RuntimeException("Failed to download: " + url, e);
		}
	}

	public static InputStream openStream(String urlString) {
		return openUrl(urlString, Collections.emptyMap(), null, "GET", 0, -1, null);
	}

	/**
	 * Picks a fixed-length body when the size is known: first the Content-Length header, else the
	 * remaining bytes of a ByteArrayInputStream or of a BoundedProgressInputStream with a known total. A
	 * header that disagrees with the stream only logs a warning, and the header value wins. A
	 * non-numeric header throws NumberFormatException.
	 */
	private static StreamWriter createBody(Map<String, String> headers, InputStream body) {
		if (body == null)
			return null;
		long length = -1;
		String contentLengthStr = headers.get("Content-Length");
		if (contentLengthStr != null)
			length = Long.parseLong(contentLengthStr);
		if (body instanceof ByteArrayInputStream) {
			ByteArrayInputStream bodyAsByteArrayInputStream = (ByteArrayInputStream) body;
			if (length == -1)
				length = bodyAsByteArrayInputStream.available();
			else if (length != bodyAsByteArrayInputStream.available())
				Log.warn("Warning: the 'Content-Length' was " + length + ", but this "
						+ ByteArrayInputStream.class.getSimpleName() + " has " + bodyAsByteArrayInputStream.available()
						+ " bytes");
		} else if (body instanceof BoundedProgressInputStream) {
			BoundedProgressInputStream bodyAsByteCounterInputStream = (BoundedProgressInputStream) body;
			if (bodyAsByteCounterInputStream.getTotalSize() > 0) {
				long available = bodyAsByteCounterInputStream.getTotalSize()
						- bodyAsByteCounterInputStream.getBytesRead();
				if (length == -1)
					length = available;
				else if (length != available)
					Log.warn("Warning: the 'Content-Length' was " + length + ", but this ByteCounterInputStream has "
							+ available + " bytes");
			}
		}
		// Example: a 120-byte ByteArrayInputStream with no header gives FixedLengthBody(120); an
		// arbitrary stream with no header falls back to InputStreamWriter with no declared length.
		if (length != -1)
			return new FixedLengthBody(length, body);
		return new InputStreamWriter(body);
	}

	public static InputStream openStream(final String url, final Map<String, String> headers, StreamWriter body,
			String method, long startByte) {
		return openUrl(url, headers, body, method, startByte, -1, null);
	}

	public static InputStream openUrl(final String url, final Map<String, String> headers, StreamWriter body,
			String method, long startByte, long lengthBytes, ProgressListener progressListener) {
		boolean isLocalServerRequest = url.startsWith("http://127.0.0.1")
				|| url.toLowerCase().startsWith("file://localhost/".toLowerCase());
		URL urlObj = null;
		try {
			contentType.remove();
			lastModified.remove();
			etag.remove();
			contentLength.remove();
			responseHeaders.remove();
			urlObj = new URL(url);
			// The first getProxy call may run a nested check request on this thread, and
			// checkDirectProxy restores this thread's options after it.
			URLConnection urlConnection = urlObj.openConnection(getProxy(url));
			HttpURLConnection httpUrlConnection;
			if (urlConnection instanceof HttpURLConnection)
				httpUrlConnection = (HttpURLConnection) urlConnection;
			else
				httpUrlConnection = null;
			urlConnection.setRequestProperty("User-Agent", userAgent());
			try {
				if (urlConnection instanceof HttpsURLConnection) {
					// A fresh TLSv1.2 context is made for each HTTPS connection; if that fails,
					// the connection keeps its default socket factory.
					SSLContext context = SSLContext.getInstance("TLSv1.2");
					context.init(null, null, null);
					((HttpsURLConnection) urlConnection).setSSLSocketFactory(context.getSocketFactory());
				}
			} catch (Exception e) {
				if (sslWarningPending) {
					Log.error("Failed to setup SSL context but continuing anyway.", e);
					sslWarningPending = false;
				} else {
					Log.warn("Failed to setup SSL context (AGAIN) but continuing anyway.");
				}
			}
			// A missing timeout falls back to 30000 ms, for connect and read alike.
			Integer connectTimeoutVal = (Integer) connectTimeout.take();
			urlConnection.setConnectTimeout(connectTimeoutVal != null ? connectTimeoutVal.intValue() : 30000);
			Integer readTimeoutVal = (Integer) readTimeout.take();
			urlConnection.setReadTimeout(readTimeoutVal != null ? readTimeoutVal.intValue() : 30000);
			// addRequestProperty appends, so a caller header named User-Agent adds a second value
			// rather than replacing the one set above.
			for (Map.Entry<String, String> header : headers.entrySet())
				urlConnection.addRequestProperty(header.getKey(), header.getValue());
			// HTTP ranges are inclusive. Example: startByte 100, lengthBytes 50 sends
			// "bytes=100-149", which is 50 bytes. With lengthBytes <= 0 the range is open-ended.
			if (startByte > 0 && lengthBytes <= 0) {
				Log.debug("Adding Range request to download since startByte: " + startByte);
				urlConnection.addRequestProperty("Range", "bytes=" + startByte + "-");
			} else if (startByte > 0) {
				Log.debug("Adding Range request to download with startByte: " + startByte + " and lenBytes: "
						+ lengthBytes);
				urlConnection.addRequestProperty("Range", "bytes=" + startByte + "-" + (startByte + lengthBytes - 1));
			}
			if (method.equalsIgnoreCase("patch")) {
				// "PATCH" goes in the override header; the HttpURLConnection itself uses "POST".
				urlConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
				if (httpUrlConnection != null)
					httpUrlConnection.setRequestMethod("POST");
			} else if (httpUrlConnection != null) {
				httpUrlConnection.setRequestMethod(method);
			}
			// The body is fully written before getResponseCode. A StreamWriter is written only
			// once, so the redirect branch follows no request with a body.
			if (body != null) {
				urlConnection.setDoOutput(true);
				// A sized writer switches HttpURLConnection to fixed-length streaming, so the body
				// is sent with that Content-Length instead of being buffered whole first.
				if (body instanceof SizedStreamWriter) {
					long length = ((SizedStreamWriter) body).getLength();
					Log.debug("Writing string with fixed content length: " + length);
					if (httpUrlConnection != null)
						httpUrlConnection.setFixedLengthStreamingMode(length);
				}
				try (OutputStream out = urlConnection.getOutputStream()) {
					body.writeTo(out);
				}
			}
			// Non-HTTP connections, such as file URLs, have no status, so they are treated as 200.
			int responseCode = httpUrlConnection != null ? httpUrlConnection.getResponseCode() : 200;
			responseHeaders.set(urlConnection.getHeaderFields());
			contentType.set(urlConnection.getContentType());
			lastModified.set(urlConnection.getLastModified());
			String etagVal = urlConnection.getHeaderField("ETag");
			if (etagVal != null)
				etag.set(etagVal.replace("\"", ""));
			// Stored as -1 when the server gives no length.
			contentLength.set(urlConnection.getContentLengthLong());
			if (!isLocalServerRequest) // if this is NOT a localhost request we should set the Ready flag.
				sslReady = true;
			// The redirect takes the Location header, resolved against this URL, and drops the
			// progress listener. There is no hop limit. A 3xx without a Location (304) or after a
			// body was sent, which can't be sent again, goes to the error branch with its code.
			String location = urlConnection.getHeaderField("Location");
			if (responseCode >= 300 && responseCode < 400 && body == null && location != null) {
				Log.debug("Request is redirected to: " + location);
				return openUrl(new URL(urlObj, location).toString(), headers, body, method, startByte, lengthBytes,
						null);
			} else if (responseCode == 200 || responseCode == 206 || responseCode == 201 || responseCode == 204) {
				// getContentLength is -1 when the length is unknown or above the int range, and 0
				// for an empty body; both cases take the unbounded branch below.
				int contentLenght = urlConnection.getContentLength();
				InputStream in = urlConnection.getInputStream();
				if (contentLenght > 0) {
					if (progressListener != null) {
						// The progress callback needs the stream it belongs to, so it is handed over through an array.
						final BoundedProgressInputStream[] streamWrapper = new BoundedProgressInputStream[1];
						BoundedProgressInputStream progressInputStream = new BoundedProgressInputStream(in,
								contentLenght, val -> notifyProgress(streamWrapper[0], progressListener, (Integer) val));
						streamWrapper[0] = progressInputStream;
						return progressInputStream;
					} else {
						return new BoundedProgressInputStream(in, contentLenght);
					}
				} else {
					if (progressListener != null)
						return new UnboundedProgressInputStream(progressListener, in, contentLenght);
					else
						return new SizedInputStream(in, contentLenght);
				}
			} else {
				// getResponseCode returns -1 when the response is not valid HTTP.
				if (responseCode == -1)
					throw new RuntimeException("Failed to get http response code for url: " + url);
				StringBuilder responseText = new StringBuilder();
				try {
					// A 3xx that was not followed is read from the normal input stream; 4xx and
					// 5xx use the error stream, which can be null when there is no body.
					InputStream inp = responseCode < 400 ? urlConnection.getInputStream()
							: httpUrlConnection.getErrorStream();
					if (inp != null) {
						final int bufferSize = 1000;
						final byte[] buffer = new byte[bufferSize];
						int readBytes;
						while ((readBytes = inp.read(buffer)) != -1)
							responseText.append(new String(buffer, 0, readBytes));
					}
				} catch (IOException e) {
					Log.error("Failed to get response string for non-200 download.", e);
				}
				// The exception carries the URL, status code and body text so callers can react to
				// the status.
				throw new CodedAppException(
						"Failed to get to url: " + url + " (response code: " + responseCode + " response text: \""
								+ responseText + "\")",
						url, responseCode, responseText.toString());
			}
		} catch (IOException e) {
			// A network error may also be found in the cause chain, up to two levels deep; see
			// isNetworkError.
			boolean networkError = isLocalServerRequest == false && isNetworkError(e);
			boolean closedUnexpectedly = e instanceof SocketException
					&& messageContains(e, "Unexpected end of file from server");
			// The IPv6 flag is only recorded for isIpv6Unsupported, and the failure then goes on
			// as a normal error.
			if (OperatingSystem.isWindows() && e instanceof SocketException
					&& messageContains(e, "Address family not supported by protocol family")) {
				Log.debug("Setting bad IPV6!");
				ipv6Unsupported = true;
			}
			// Network errors and early server closes are never logged; quiet mode set for this
			// call suppresses the rest too.
			boolean logException = !((Boolean) quietLogging.take()).booleanValue() && !networkError
					&& !closedUnexpectedly;
			if (logException)
				Log.error(e);
			if (networkError) {
				// sslReady is reset here and set again by the next non-local request that gets a
				// response.
				sslReady = false;
				throw new WrappedExportException(
						"No internet (or it's restricted) so can't download file we need:<br>" + url, e);
			} else if (closedUnexpectedly) {
				throw new WrappedImportException("Failed to fully upload: " + url, e);
			} else {
				try {
					if ((e instanceof SSLHandshakeException) && OperatingSystem.isWindows()) {
						// NOTE: this is to fix SSLHandshakeException on Windows.
						Log.error("Observed SSLHandshakeException for " + url, e);
						if (sslFailedHosts.add(urlObj.toURI().getHost())) {
							String hostUrlString = "https://" + urlObj.toURI().getHost();
							Log.warn("Attempting \"curl.exe " + hostUrlString + "\" recovery...");
							ProcessResults results = ProcessResults.run("curl.exe", hostUrlString);
							Log.debug(results);
							if (results.code == 0) {
								Log.debug("curl.exe successful; attempting download again...");
								return openUrl(url, headers, body, method, startByte, lengthBytes, progressListener);
							}
						}
					}
				} catch (RuntimeException x) {
					// A RuntimeException from the retry, such as a CodedAppException, is passed on
					// as is instead of being wrapped.
					throw x;
				} catch (Exception x) {
					// Checked failures, such as a bad URI or a process error, end the recovery and
					// fall through to the generic exception.
					Log.error("curl.exe unsuccessful, throwing exception as usual.", x);
				}
				throw new RuntimeException("Failed to download: " + url, e);
			}
		} finally {
			// Runs on every exit, including redirects and retries, so options set for this call
			// never reach a later request on this thread.
			quietLogging.remove();
			connectTimeout.remove();
			readTimeout.remove();
		}
	}

	private static boolean messageContains(Exception e, String string) {
		return e.getMessage() != null && e.getMessage().contains(string);
	}

	/**
	 * Checks the throwable, its cause and its cause's cause, and stops at the first match.
	 * Example: a RuntimeException wrapping an IOException wrapping a ConnectException counts; one
	 * more level of wrapping does not.
	 */
	public static boolean isNetworkError(Throwable e) {
		boolean isTransientError = isTransientError(e);
		if (!isTransientError && null != e.getCause())
			isTransientError = isTransientError(e.getCause());
		if (!isTransientError && null != e.getCause() && null != e.getCause().getCause())
			isTransientError = isTransientError(e.getCause().getCause());
		return isTransientError;
	}

	/**
	 * The type checks cover unknown host, no route, timeout, refused connection and an earlier
	 * WrappedExportException; the two message checks must match the whole message exactly.
	 */
	private static boolean isTransientError(Throwable e) {
		return e instanceof WrappedExportException || e instanceof UnknownHostException
				|| e instanceof NoRouteToHostException || e instanceof SocketTimeoutException
				|| e instanceof ConnectException
				|| (e.getMessage() != null && e.getMessage().equals("Error writing request body to server"))
				|| (e.getMessage() != null && e.getMessage().equals("Connection reset"));
	}

	/**
	 * True while checkDirectProxy runs on this thread, so its own request connects directly
	 * instead of starting the check again.
	 */
	private static ThreadLocalValue directProxyChecking = new ThreadLocalValue(false);

	/**
	 * Becomes false once the direct check reads success, after which getProxy returns NO_PROXY for
	 * every URL.
	 */
	private static boolean proxyEnabled = true;
	private static Proxy staticProxy = null;

	/**
	 * proxyChecked is set only after the check finishes. proxySearchAvailable caches the classpath
	 * lookup and stays null until the first lookup.
	 */
	private static boolean proxyChecked = false;
	private static Boolean proxySearchAvailable = null;

	/**
	 * The first call runs the direct-connection check once; calls on other threads during it run
	 * their own. A proxy found by the selector is not cached, so each call can select again.
	 */
	public static Proxy getProxy(String url) {
		// We cannot go through a proxy on these calls, or we get into an infinite loop.
		if ((Boolean) directProxyChecking.get() || url.startsWith("http://127.0.0.1"))
			return Proxy.NO_PROXY;

		if (!proxyChecked) {
			// Check here if we really have a proxy, or not. No point in using ProxySearch if there is no proxy.
			checkDirectProxy();
			proxyChecked = true;
		}
		if (!proxyEnabled)
			return Proxy.NO_PROXY;

		if (staticProxy != null) {
			Log.debug("Using static proxy loaded: " + staticProxy);
			return staticProxy;
		}

		// On Windows, before AppVersions reports ready and when ProxySearch is on the classpath,
		// ProxySetup configures the selector; otherwise the JVM is told to use the system proxy
		// settings.
		if (OperatingSystem.isWindows() && AppVersions.isReady() == false && isProxySearchAvailable())
			ProxySetup.configureProxySearch();
		else
			System.setProperty("java.net.useSystemProxies", "true");

		Proxy proxy = Proxy.NO_PROXY;
		try {
			// detect the proxy for connecting to the target URL 
			List<Proxy> proxyList = ProxySelector.getDefault().select(new URI(url));
			if (proxyList != null && !proxyList.isEmpty()) {
				// Only the first candidate is used; a DIRECT entry is returned without logging.
				proxy = proxyList.get(0);
				if (!proxy.toString().equals("DIRECT"))
					Log.info("Using system proxy: " + proxy);
			}
		} catch (Exception e) {
			// A bad URI or a selector failure is logged, and a direct connection is used.
			Log.error(e);
		}
		return proxy;
	}

	private static void checkDirectProxy() {
		directProxyChecking.set(true);
		// The check's own request clears this thread's settings, so the caller's are put back after it.
		Object quiet = quietLogging.get(), connect = connectTimeout.get(), read = readTimeout.get();
		try {
			// This request gets NO_PROXY through directProxyChecking. Only a body of exactly
			// success disables the proxy; any other body or any failure leaves it enabled.
			String passed = downloadString(proxyCheckUrl());
			if (passed.equals("success"))
				proxyEnabled = false;
		} catch (Exception e) {
			Log.error("Failed to go through direct proxy.", e);
		} finally {
			directProxyChecking.remove();
			quietLogging.set(quiet);
			connectTimeout.set(connect);
			readTimeout.set(read);
		}
	}

	private static boolean isProxySearchAvailable() {
		// After the first lookup the cached answer is returned without searching the classpath
		// again.
		if (proxySearchAvailable != null)
			return proxySearchAvailable.booleanValue();
		try {
			// Make sure the ProxySearch jar is available before trying to force it to be used.
			Class.forName("com.btr.proxy.search.ProxySearch", false, DownloadClient.class.getClassLoader());
			Log.debug("Found ProxySearch found in classpath so using it!");
			proxySearchAvailable = true;
			return true;
		} catch (Exception ex) {
			Log.debug("No ProxySearch found in classpath so won't use it.");
		}
		proxySearchAvailable = false;
		return false;
	}

	private static String cachedArch = null;

	/**
	 * Builds the User-Agent sent on each request from the main jar version (UNKNOWN if absent),
	 * build version, OS name and version, reported architecture, Java version and os.arch.
	 */
	private static String userAgent() {
		String jarVersion = AppLauncher.getAppMainJarVersion();
		if (jarVersion == null)
			jarVersion = "UNKNOWN";
		String buildVersion = AppVersions.getAppVersion(DownloadClient.class);

		String agentReportedArch = OperatingSystem.is64Bit() ? "x64" : "x86";
		// On Mac the architecture comes from uname -m, run once and cached; a failure caches
		// ERROR, so the command is not run again.
		if (OperatingSystem.isMac()) {
			if (cachedArch == null) {
				try {
					cachedArch = ProcessResults.run("uname", "-m").output.trim();
				} catch (Throwable t) {
					Log.error(t);
					cachedArch = "ERROR";
				}
			}
			agentReportedArch = cachedArch;
		}
		String javaProperArchVal = System.getProperty("os.arch");

		return String.format("SOM/%s %s (%s; %s; %s) Java/%s/%s", jarVersion, buildVersion, OperatingSystem.getOsName(),
				OperatingSystem.getOsVersion(), agentReportedArch, System.getProperty("java.version"), javaProperArchVal);
	}

	/**
	 * Called from the progress stream's callback. If the reading thread is interrupted, it closes
	 * that stream and reports 100, so the listener sees the download end.
	 */
	static void notifyProgress(InputStream stream, ProgressListener l, int progress) {
		if (Thread.currentThread().isInterrupted()) {
			progress = 100;
			try {
				stream.close();
			} catch (IOException ex) {
				Log.error(ex, "User canceled library download and an attempt to close the input stream failed.");
			}
		}
		if (l != null) {
			l.onProgress(progress);
		}
	}
}
