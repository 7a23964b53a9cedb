/*
 * Wraps one shared OkHttpClient that sends GET and JSON POST requests asynchronously and reports
 * each result to a callback. Failures carry numeric codes: -10 for a bad URL, unparsable body or
 * redirect, -20 for I/O or other HTTP errors, -21 for an unknown host and -30 when no network is
 * active. For the API and purchase hosts, ApiInterceptor sends the request to each address from
 * IpMap in turn and logs both bodies. It then asks the presenter to reorder that address list
 * after a later address succeeds, or to refresh it after all fail. Because those requests target
 * raw addresses, CustomHostnameVerifier accepts a certificate issued for any of the three known
 * host names. Redirects are disabled, so a 301 or 302 response triggers an app-wide broadcast.
 */
package net.dorvodex.android.dorvodex.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import cc.calmenix.android_firewall.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gdata.util.common.base.Preconditions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.dorvodex.android.dorvodex.UseCaseHandler;
import net.dorvodex.android.dorvodex.constant.Constant;
import net.dorvodex.android.dorvodex.constant.IpMap;
import net.dorvodex.android.dorvodex.data.source.IpListRepository;
import net.dorvodex.android.dorvodex.data.source.local.IpListLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.IpListRemoteDataSource;
import net.dorvodex.android.dorvodex.network.domain.usecase.RefreshHostAddress;
import net.dorvodex.android.dorvodex.network.domain.usecase.ReorderHostIpAddress;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class HttpClient {

	/**
	 * Added as the Content-Type header to every request by buildHeaders, while POST bodies also
	 * carry their own JSON media type.
	 */
	private static final String MEDIA_TYPE_DORVODEX = "application/x-calmenix-connect";
	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Both timeouts are in milliseconds. Each address tried by ApiInterceptor opens its own
	 * connection, so three unreachable addresses can take 15 s or more before the call fails.
	 */
	private static final long TIMEOUT_CONNECT = 5000;
	private static final long TIMEOUT_READ    = 15000;

	/**
	 * volatile so that the double-checked locking in getInstance never publishes a half-built
	 * instance.
	 */
	private static volatile HttpClient INSTANCE;
	private final OkHttpClient mOkHttpClient;
	private String mUserAgent = "";
	private UpgradeBroadcast mUpgradeBroadcast;
	private NetworkChecker mNetworkChecker;
	/**
	 * These are static and are reloaded from the passed context on every getInstance call, so all
	 * callers see the strings of the most recent context.
	 */
	private static String MESSAGE_ERROR_INTERNAL;
	private static String MESSAGE_ERROR_API_TIMEOUT;
	private static String MESSAGE_ERROR_NETWORK_TURNED_OFF;

	/**
	 * Only the first caller's context is kept by the instance, through UpgradeBroadcast,
	 * NetworkChecker and the presenter; later contexts only refresh the three messages.
	 */
	public static HttpClient getInstance(Context context) {
		MESSAGE_ERROR_INTERNAL = context.getString(R.string.common_msg_internal_error);
		MESSAGE_ERROR_API_TIMEOUT = context.getString(R.string.common_msg_server_unreachable);
		MESSAGE_ERROR_NETWORK_TURNED_OFF = context.getString(R.string.common_msg_network_shutdown);

		if (INSTANCE == null) {
			synchronized (HttpClient.class) {
				if (INSTANCE == null) {
					INSTANCE = new HttpClient(context);
				}
			}
		}
		return INSTANCE;
	}

	private HttpClientPresenter mPresenter;
	/**
	 * mTrustManager must be assigned before the builder runs, because createSSLSocketFactory
	 * initialises its SSLContext with that field and the builder receives the same manager.
	 */
	private HttpClient(Context context) {
		mUserAgent = buildUserAgent(context);
		mTrustManager = createDefaultTrustManager();
		mUpgradeBroadcast = new UpgradeBroadcast(context);
		mNetworkChecker = new NetworkChecker(context);

		// With redirects off, a 301 or 302 is delivered to onResponse as an unsuccessful response,
		// where the JSON methods turn it into a broadcast.
		mOkHttpClient = new OkHttpClient.Builder()
				.followRedirects(false)
				.retryOnConnectionFailure(true)
				.addInterceptor(new ApiInterceptor())
				.sslSocketFactory(createSSLSocketFactory(), mTrustManager)
				.hostnameVerifier(new CustomHostnameVerifier())
				.connectTimeout(TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
				.readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS)
				.build();

		mPresenter = new HttpClientPresenter(
				UseCaseHandler.getInstance(),
				context,
				new RefreshHostAddress(IpListRepository.getInstance(IpListRemoteDataSource.getInstance(context), IpListLocalDataSource.getInstance(context))),
				new ReorderHostIpAddress(IpListRepository.getInstance(IpListRemoteDataSource.getInstance(context), IpListLocalDataSource.getInstance(context)))
		);
	}

	/**
	 * Throws on a null URL or JSON before any callback runs. The -10 (bad URL) and -30 (no
	 * network) failures are reported synchronously on the caller's thread; all other results come
	 * later from the enqueued call.
	 */
	public void postJson(@NonNull final String actionUrl, @NonNull JSONObject json, final HttpCallback.JsonCallback callback) {
		final HttpUrl httpUrl = buildApiUrl(Preconditions.checkNotNull(actionUrl, "postJson url cannot be null!"));
		final Headers headers = buildHeaders();
		final JSONObject requestJson = Preconditions.checkNotNull(json, "postJson requestJson cannot be null!");

		// buildApiUrl returns null when HttpUrl.parse rejects an absolute URL string.
		if (httpUrl == null) {
			DorvodexLogger.debugAndSave("HTTP", "URL ERROR:", actionUrl);
			callback.onFailure(-10, new Exception(MESSAGE_ERROR_INTERNAL));
			return;
		}

		RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, requestJson.toString());

		final Request request = new Request.Builder()
				.url(httpUrl)
				.headers(headers)
				.post(requestBody)
				.cacheControl(new CacheControl.Builder().noCache().build())
				.build();

		// Checked after the request is built so that the log line can record the method and URL
		// with code -30.
		if (!mNetworkChecker.isNetworkConnected()) {
			DorvodexLogger.debugAndSave("HTTP", request.method(), httpUrl, -30);
			callback.onFailure(-30, new Exception(MESSAGE_ERROR_NETWORK_TURNED_OFF));
			return;
		}

		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Compares simple class names, so only an exception whose class is named
				// UnknownHostException maps to -21; every other IOException maps to -20.
				if (UnknownHostException.class.getSimpleName().equalsIgnoreCase(e.getClass().getSimpleName())) {
					callback.onFailure(-21, new UnknownHostException(MESSAGE_ERROR_API_TIMEOUT));
				} else {
					callback.onFailure(-20, new IOException(MESSAGE_ERROR_API_TIMEOUT));
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				// isSuccessful means a status from 200 to 299. For example, 301 sends the
				// broadcast and fails with -10 and message "301", while 404 fails with -20 and
				// message "404".
				if (!response.isSuccessful()) {
					int code = response.code();
					switch (code) {
						case 302:
						case 301:
							mUpgradeBroadcast.sendBroadCast();
							callback.onFailure(-10, new Exception(code + ""));
							break;
						default:
							callback.onFailure(-20, new Exception(code + ""));
							break;
					}
					// Closing releases the connection, since the body of a failed response is
					// never read.
					response.close();
					return;
				}

				ResponseBody responseBody = response.body();
				if (responseBody == null) {
					callback.onFailure(-10, new Exception(MESSAGE_ERROR_INTERNAL + "(empty body)"));
				} else {
					try {
						// The interceptor has already buffered this body, so string() returns the
						// full content; the finally block closes it whichever way parsing ends.
						JSONObject responseJson = new JSONObject(responseBody.string());
						callback.onResponse(responseJson);
					} catch (JSONException jsonException) {
						callback.onFailure(-10, new JSONException(MESSAGE_ERROR_INTERNAL + "(" + jsonException.getMessage() + ")"));
					} catch (IOException ioException) {
						callback.onFailure(-20, new IOException(MESSAGE_ERROR_API_TIMEOUT));
					} finally {
						responseBody.close();
					}
				}
			}
		});

	}

	/**
	 * On success the raw Response goes to the callback unread, so closing it is the callback's
	 * job. A failure status, redirects included, always yields -20 with no broadcast.
	 */
	public void get(@NonNull final String actionUrl, final HttpCallback.Callback callback) {
		final HttpUrl httpUrl = buildApiUrl(Preconditions.checkNotNull(actionUrl, "get url cannot be null!"));
		final Headers headers = buildHeaders();

		if (httpUrl == null) {
			DorvodexLogger.debugAndSave("HTTP", "URL ERROR:", actionUrl);
			callback.onFailure(-10, new Exception(MESSAGE_ERROR_INTERNAL));
			return;
		}

		final Request request = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.headers(headers)
				.url(httpUrl)
				.build();

		if (!mNetworkChecker.isNetworkConnected()) {
			DorvodexLogger.debugAndSave("HTTP", request.method(), httpUrl, -30);
			callback.onFailure(-30, new Exception(MESSAGE_ERROR_NETWORK_TURNED_OFF));
			return;
		}

		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (UnknownHostException.class.getSimpleName().equalsIgnoreCase(e.getClass().getSimpleName())) {
					callback.onFailure(-21, new UnknownHostException(MESSAGE_ERROR_API_TIMEOUT));
				} else {
					callback.onFailure(-20, new IOException(MESSAGE_ERROR_API_TIMEOUT));
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					callback.onResponse(response);
				} else {
					callback.onFailure(-20, new Exception(response.code() + ""));
					response.close();
				}
			}
		});

	}

	/**
	 * Same flow and failure codes as postJson, but uses a GET with no body.
	 */
	public void getJson(@NonNull final String actionUrl, final HttpCallback.JsonCallback callback) {
		final HttpUrl httpUrl = buildApiUrl(Preconditions.checkNotNull(actionUrl, "getJson url cannot be null!"));
		final Headers headers = buildHeaders();

		if (httpUrl == null) {
			DorvodexLogger.debugAndSave("HTTP", "URL ERROR:", actionUrl);
			callback.onFailure(-10, new Exception(MESSAGE_ERROR_INTERNAL));
			return;
		}

		final Request request = new Request.Builder()
				.cacheControl(new CacheControl.Builder().noCache().build())
				.headers(headers)
				.url(httpUrl)
				.build();

		if (!mNetworkChecker.isNetworkConnected()) {
			DorvodexLogger.debugAndSave("HTTP", request.method(), httpUrl, -30);
			callback.onFailure(-30, new Exception(MESSAGE_ERROR_NETWORK_TURNED_OFF));
			return;
		}

		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (UnknownHostException.class.getSimpleName().equalsIgnoreCase(e.getClass().getSimpleName())) {
					callback.onFailure(-21, new UnknownHostException(MESSAGE_ERROR_API_TIMEOUT));
				} else {
					callback.onFailure(-20, new IOException(MESSAGE_ERROR_API_TIMEOUT));
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (!response.isSuccessful()) {
					int code = response.code();
					switch (code) {
						case 302:
						case 301:
							mUpgradeBroadcast.sendBroadCast();
							callback.onFailure(-10, new Exception(code + ""));
							break;
						default:
							callback.onFailure(-20, new Exception(code + ""));
							break;
					}
					response.close();
					return;
				}

				ResponseBody responseBody = response.body();
				if (responseBody == null) {
					callback.onFailure(-10, new Exception(MESSAGE_ERROR_INTERNAL + "(empty body)"));
				} else {
					try {
						JSONObject responseJson = new JSONObject(responseBody.string());
						callback.onResponse(responseJson);
					} catch (JSONException jsonException) {
						callback.onFailure(-10, new JSONException(MESSAGE_ERROR_INTERNAL + "(" + jsonException.getMessage() + ")"));
					} catch (IOException ioException) {
						callback.onFailure(-20, new IOException(MESSAGE_ERROR_API_TIMEOUT));
					} finally {
						responseBody.close();
					}
				}
			}
		});

	}

	private HttpUrl buildApiUrl(final String actionUrl) {
		HttpUrl httpUrl;

		if (actionUrl.startsWith("https") || actionUrl.startsWith("http")) {
			httpUrl = HttpUrl.parse(actionUrl);
		} else {
			String host = Constant.HOST_API;
			if ("buy.htm".equalsIgnoreCase(actionUrl)) {
				host = Constant.HOST_PURCHASE;
			}

			httpUrl = new HttpUrl.Builder()
					.scheme("https")
					.host(host)
					.addPathSegment("android26")
					.addPathSegment(actionUrl)
					.build();
		}

		return httpUrl;
	}

	/**
	 * Built fresh for each request from the user agent computed once in the constructor.
	 */
	private Headers buildHeaders() {
		return new Headers.Builder()
				.add("User-Agent", mUserAgent)
				.add("Accept-Language", getSystemLanguageTag())
				.add("Content-Type", MEDIA_TYPE_DORVODEX)
				.build();
	}

	/**
	 * Produces e.g. "Calmenix/1.2.3 samsung/8.0 1080/1920/420". If the package lookup fails the
	 * version is empty, giving "Calmenix/ samsung/...".
	 */
	private String buildUserAgent(Context context) {
		String buildUserAgent = "";

		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				buildUserAgent += packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {}
		}

		// URL-encoding replaces spaces with '+', e.g. "Some Maker" becomes "Some+Maker".
		// "UnknownType" is used only if the encoding call throws.
		String buildManufacturer = "UnknownType";
		try {
			String buildManufacturerTmp = Build.MANUFACTURER;
			buildManufacturer = URLEncoder.encode(buildManufacturerTmp, "UTF-8");
		} catch (UnsupportedEncodingException e) {}

		String buildVersion = Build.VERSION.RELEASE;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		String screenWidth = String.valueOf(displayMetrics.widthPixels);
		String screenHeight = String.valueOf(displayMetrics.heightPixels);
		String screenDensity = String.valueOf(displayMetrics.densityDpi);

		buildUserAgent =
				"Calmenix/" + buildUserAgent +
				String.format(" %s/%s", buildManufacturer, buildVersion) +
				String.format(" %s/%s/%s", screenWidth, screenHeight, screenDensity);

		return buildUserAgent;
	}

	/**
	 * From API 21 this gives a BCP 47 tag such as "en-US"; older releases give the Locale string
	 * form "en_US".
	 */
	private String getSystemLanguageTag() {
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				? Locale.getDefault().toLanguageTag()
				: Locale.getDefault().toString();
	}

	private X509TrustManager mTrustManager;
	/**
	 * Takes the first X509TrustManager from the platform's default factory, initialised with a
	 * null keystore so the system CA store is used. If no such manager exists or setup fails, it
	 * throws AssertionError, which aborts construction of the client.
	 */
	private X509TrustManager createDefaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			DorvodexLogger.debugAndSave("GeneralSecurityException : " + e.getMessage());
		}

		throw new AssertionError();
	}

	/**
	 * Builds a TLS context whose only trust manager is mTrustManager, matching the manager handed
	 * to OkHttp alongside this factory.
	 */
	private SSLSocketFactory createSSLSocketFactory() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[]{mTrustManager}, null);
			return sc.getSocketFactory();
		} catch (GeneralSecurityException e) {
			DorvodexLogger.debugAndSave("GeneralSecurityException : " + e.getMessage());
		}

		throw new AssertionError();
	}

	private class ApiInterceptor implements Interceptor {

		@Override
		public Response intercept(Chain chain) throws IOException {
			// Timestamp used only to tie log lines of one request together; two requests started
			// in the same millisecond share an id.
			long requestId = System.currentTimeMillis();

			final Request originalRequest = chain.request();
			final HttpUrl originalRequestUrl = originalRequest.url();
			final String requestHost = originalRequestUrl.host();

			// Writing the body into a Buffer reads it once for logging. Bodies of pushlog.htm
			// requests are left out of the log.
			if (Constant.HOST_API.equalsIgnoreCase(requestHost) || Constant.HOST_PURCHASE.equalsIgnoreCase(requestHost)) {
				RequestBody requestBodyOriginal = originalRequest.body();
				Buffer buffer = new Buffer();
				if (requestBodyOriginal != null) {
					requestBodyOriginal.writeTo(buffer);
				}
				if (originalRequestUrl.toString().contains("pushlog.htm")) {
					DorvodexLogger.debugAndSave("HTTP", originalRequest.method(), requestId, originalRequestUrl, "--> [LOG]");
				} else {
					DorvodexLogger.debugAndSave("HTTP", originalRequest.method(), requestId, originalRequestUrl, "-->", buffer.readUtf8());
				}
			}

			if (Constant.HOST_API.equalsIgnoreCase(requestHost) || Constant.HOST_PURCHASE.equalsIgnoreCase(requestHost)) {

				// When the list for the API or purchase host is empty, a fixed fallback address is
				// added to it, so the loop below always has at least one address for these two
				// hosts.
				List<String> hostIpList = IpMap.get(requestHost);
				if (Constant.HOST_API.equalsIgnoreCase(requestHost) && hostIpList.size() == 0) {
					hostIpList.add("203.0.113.1");
				} else if (Constant.HOST_PURCHASE.equalsIgnoreCase(requestHost) && hostIpList.size() == 0) {
					hostIpList.add("203.0.113.2");
				} else if (hostIpList.size() == 0) {
					DorvodexLogger.debugAndSave("HTTP", requestId, originalRequestUrl, "<--", "[UnknownHostException]");
					throw new UnknownHostException(requestHost);
				}

				// Try each known address of the host in turn until one answers successfully
				final int apiIpLength = hostIpList.size();
				Response response = null;
				// A successful response ends the loop. A failed status closes that response and
				// moves on, except on the last address. An IOException moves on, or, on the last
				// address, triggers a refresh and is rethrown to the caller.
				for (int i = 0; i < apiIpLength; i++) {
					final String apiIpStr = hostIpList.get(i);

					HttpUrl apiHttpUrl = originalRequestUrl.newBuilder()
							.host(apiIpStr)
							.build();

					Request apiRequest = originalRequest.newBuilder()
							.url(apiHttpUrl)
							.build();

					try {
						DorvodexLogger.debugNoSave("HTTP", requestId, "Try IP", i, apiIpStr, "...");
						response = chain.proceed(apiRequest);
						String debugStatus = response != null ? response.code() + "": "";

						DorvodexLogger.debugNoSave("HTTP", requestId, "Try IP", i, apiIpStr, "...OK", debugStatus);
						if (response != null && response.isSuccessful()) {
							// Reordering happens only when an address other than the first
							// answered, e.g. a success at index 2 reports that address to the
							// presenter.
							if (i != 0) {
								mPresenter.reorderHostIpAddress(originalRequestUrl.host(), apiIpStr);
							}
							break;

						} else {
							// The last address's failed response stays open because it is returned
							// as the final result and reaches the callbacks' failure branch.
							if (response != null && i < apiIpLength - 1) response.close();
							continue;
						}

					} catch (IOException e) {
						DorvodexLogger.debugNoSave("HTTP", requestId, "Try IP", i, apiIpStr, "...", e.getMessage());

						// Sends one analytics event per address that threw, tagged with that
						// address.
						Answers.getInstance().logCustom(new CustomEvent("API Timeout")
										.putCustomAttribute("IP", apiIpStr)
						);

						if (i == (apiIpLength - 1)) {
							DorvodexLogger.debugAndSave("HTTP", requestId, originalRequestUrl, "<--", "[" + e.getClass().getSimpleName() + "]", e.getMessage());

							// Failure of HOST_API refreshes the addresses of HOST_API_SECONDARY
							// instead; the purchase host refreshes its own list.
							String refreshHost = requestHost;
							if (requestHost.equalsIgnoreCase(Constant.HOST_API)) {
								refreshHost = Constant.HOST_API_SECONDARY;
							}
							mPresenter.refreshHostAddress(refreshHost);

							throw e;

						} else {
							continue;
						}

					} catch (RuntimeException e) {
						DorvodexLogger.debugAndSave("HTTP", requestId, originalRequestUrl, "<--", "[" + e.getClass().getSimpleName() + "]", e.getMessage());
						throw new IOException();
					}
				}

				// Guards the case where the loop ended without any attempt producing a response.
				if (response == null) {
					throw new IOException();
				}

				ResponseBody responseBody = response.body();
				BufferedSource source = responseBody.source();
				// Pulls the whole body into memory; reading from a clone of the buffer logs it
				// without consuming what the callbacks will later read.
				source.request(Long.MAX_VALUE); // Buffer the entire body.
				Buffer buf = source.buffer();
				DorvodexLogger.debugAndSave("HTTP", originalRequest.method(), requestId, originalRequestUrl, "<--", response.code(), buf.clone().readString(Charset.forName("UTF-8")));

				return response;

			} else {
				// Requests to any other host bypass address rotation and body logging; runtime
				// errors are still wrapped as IOException.
				try {
					return chain.proceed(originalRequest);
				} catch (RuntimeException e) {
					throw new IOException(e.getMessage());
				}
			}
		}

	}

	/**
	 * Used for every TLS connection made by the client.
	 */
	private class CustomHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// If the hostname matches an address in IpMap.get(), the certificate is accepted when
			// it is valid for any of HOST_API, HOST_PURCHASE or HOST_API_SECONDARY. Otherwise, or
			// if none of those matches, the standard check runs against the hostname itself.
			List<String> ipList = IpMap.get();
			boolean verifyResult;

			DorvodexLogger.debugNoSave("HTTP", "hostname verify", hostname, "...");

			for (String ip : ipList) {
				if (ip.equalsIgnoreCase(hostname)) {
					verifyResult = OkHostnameVerifier.INSTANCE.verify(Constant.HOST_API, session)
							|| OkHostnameVerifier.INSTANCE.verify(Constant.HOST_PURCHASE, session)
							|| OkHostnameVerifier.INSTANCE.verify(Constant.HOST_API_SECONDARY, session);
					if (verifyResult) {
						DorvodexLogger.debugNoSave("HTTP", "hostname verify", hostname, "...OK");
						return verifyResult;
					}
					// Only the first matching address is considered; after a failed match the
					// check falls through to verifying the certificate against the raw address.
					break;
				}
			}

			verifyResult = OkHostnameVerifier.INSTANCE.verify(hostname, session);

			if (verifyResult) {
				DorvodexLogger.debugNoSave("HTTP", "hostname verify", hostname, "...OK*");
			} else {
				DorvodexLogger.debugAndSave("HTTP", "hostname verify", hostname, "...Error");
			}

			return verifyResult;
		}

	}

	private class UpgradeBroadcast {
		private Context mContext;

		UpgradeBroadcast(Context context) {
			mContext = context;
		}

		/**
		 * Sent through the application context, so any registered receiver can react when the API
		 * answers with a redirect.
		 */
		void sendBroadCast() {
			Intent intent = new Intent();
			intent.setAction("cc.calmenix.action.api_unavailable");
			mContext.getApplicationContext().sendBroadcast(intent);
		}

	}

	private class NetworkChecker {
		private Context mContext;

		NetworkChecker(Context context) {
			mContext = context;
		}

		/**
		 * Returns false when there is no context or no active network; otherwise it reports
		 * isAvailable() of the active network rather than whether it is connected.
		 */
		boolean isNetworkConnected() {
			if (mContext != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					return networkInfo.isAvailable();
				}
			}

			return false;
		}

	}

}
