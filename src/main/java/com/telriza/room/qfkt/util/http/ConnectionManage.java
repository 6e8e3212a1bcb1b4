/*
 * Sends JSON POST requests over HttpURLConnection and returns the response body as UTF-8 text,
 * throwing on any status other than 200. One lazily created instance serves all callers. body()
 * merges the caller's JSON with the method name, login and version fields, and both dnsPost and
 * getUploadParams use it. dnsPost resolves the host through the HttpDns service and, when an IP
 * comes back, connects to that address while keeping the host name for the Host header and the
 * certificate check.
 */
package com.telriza.room.qfkt.util.http;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.loopj.android.http.RequestParams;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts RemoteImpl's JSON to the API, resolving the host through HttpDns and adding the user
 * (uid, token) and app version to every body.
 */
public class ConnectionManage {
	private static final String BASE_URL = "https://api.edu-platform.example";
	private static final String HTTPDNS_ACCOUNT = "YOUR_HTTPDNS_ACCOUNT_ID";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static ConnectionManage instance;

	/**
	 * synchronized stops concurrent first calls from creating two instances.
	 */
	public static synchronized ConnectionManage getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManage();
		}
		return instance;
	}

	/** System property qfkt.api when set, else the constant. */
	public String getBaseUrl() {
		// The property is read on every call, so changing it affects the next request; an empty
		// value counts as unset.
		String url = System.getProperty("qfkt.api");
		return url == null || url.length() == 0 ? BASE_URL : url;
	}

	private String body(Context ctx, String method, String json) throws JSONException {
		// This cast requires the application object to be a ZnxhBaseApplication; any other class
		// throws ClassCastException.
		ZnxhBaseApplication app = (ZnxhBaseApplication) ctx.getApplicationContext();
		JSONObject obj = new JSONObject(json);
		// put overwrites any keys with these names that the caller sent, so method, uid, token,
		// version and version_code always come from here. The caller's json must be a JSON object,
		// or a JSONException is thrown.
		obj.put("method", method);
		obj.put("uid", app.getUid());
		obj.put("token", app.getToken());
		obj.put("version", ZnxhBaseApplication.VERSION);
		obj.put("version_code", String.valueOf(app.versionCode));
		return obj.toString();
	}

	public String dnsPost(Context ctx, String path, String method, String json) throws Exception {
		URL url = new URL(getBaseUrl() + path);
		final String host = url.getHost();
		HttpDnsService httpdns = HttpDns.getService(ctx.getApplicationContext(), HTTPDNS_ACCOUNT);
		String ip = httpdns.getIpByHostAsync(host);
		HttpURLConnection conn;
		// A null result, or one equal to the host, falls back to normal DNS through the original
		// URL.
		if (ip != null && !ip.equals(host)) {
			// Connect to the resolved IP, keeping the host for the Host header and the certificate.
			conn = (HttpURLConnection) new URL(url.getProtocol(), ip, url.getPort(), url.getFile()).openConnection();
			// Port -1 means the URL had no explicit port, so the header is the bare name; port
			// 8443 would give "host:8443".
			conn.setRequestProperty("Host", url.getPort() == -1 ? host : host + ":" + url.getPort());
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// The certificate is checked against the original host, because the name
						// the connection sees is the IP, which would not match.
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
					}
				});
			}
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		try {
			// Connect is limited to 15 s and each read to 30 s; exceeding either throws
			// SocketTimeoutException to the caller.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] data = body(ctx, method, json).getBytes(UTF8);
			// Fixed-length mode streams the body without buffering it and sets Content-Length. The
			// length is the UTF-8 byte count, which differs from the string length for non-ASCII
			// text.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// getResponseCode sends the request. Every status other than 200, including other 2xx
			// codes, becomes an IOException carrying the path.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + path);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), UTF8);
		} finally {
			// Runs on success and on every exception after the connection object exists.
			conn.disconnect();
		}
	}

	/** Multipart fields: "data" (the JSON with the added fields) and "file". */
	public RequestParams getUploadParams(Context ctx, String path, String method, String json, File file) throws Exception {
		// Returns only the parameters; the caller sends them.
		RequestParams params = new RequestParams();
		params.put("data", body(ctx, method, json));
		// RequestParams.put with a File throws FileNotFoundException when the file is missing.
		params.put("file", file);
		return params;
	}
}
