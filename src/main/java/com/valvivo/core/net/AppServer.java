/*
 * Singleton HTTP client that runs every call on one shared cached thread pool. The public request
 * methods all hand their URL and parameters to request. request form-encodes the parameters with
 * encode, opens the connection with open, reads the body with readAll and parses it into a Result
 * with Gson. It then passes each listener the fields it needs. Network and HTTP failures become
 * CODE_NETWORK_ERROR and unparsable bodies become CODE_DATA_ERROR, so these failures reach the
 * listener as a Result with a negative status rather than as an exception. downloadFile uses the
 * same open helper and streams the body to a file, reporting percent progress.
 */
package com.valvivo.core.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.valvivo.core.log.UtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：在工作线程中发送请求，回调也在工作线程中执行，
 * 调用方需要用AsyncRefreshUIHelper回到UI线程。
 * 服务端统一返回 {"status":0,"msg":"","data":...,"nextid":0,"statecode":0}，status为0表示成功。
 */
public class AppServer {
	private static final String TAG = "AppServer";
	/**
	 * 网络不通或服务器无响应
	 */
	public static final int CODE_NETWORK_ERROR = -1;
	/**
	 * 返回的数据无法解析
	 */
	public static final int CODE_DATA_ERROR = -2;

	private static AppServer appServer;
	/**
	 * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
	 * wait on each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private AppServer() {
	}

	public static synchronized AppServer getInstance(Context context) {
		if (appServer == null) {
			appServer = new AppServer();
		}
		return appServer;
	}

	/**
	 * 服务端返回的统一格式
	 */
	static class Result {
		/**
		 * Stays 0 when the response has no status field, and a listener reads 0 as success.
		 */
		int status;
		String msg;
		JsonElement data;
		int nextid;
		int statecode;

		/**
		 * A JSON string or number comes back as its plain text. For example, "data":5 gives 5 and
		 * "data":"abc" gives abc without quotes. Objects and arrays come back as JSON text, and a
		 * missing or null data gives null.
		 */
		String getData() {
			if (data == null || data.isJsonNull()) {
				return null;
			}
			return data.isJsonPrimitive() ? data.getAsString() : data.toString();
		}
	}

	private interface OnResultListener {
		void onResult(Result result);
	}

	public static void interfaceLog(HashMap<String, String> params, String url) {
		UtilsLog.i(TAG, "request " + url + " " + params.keySet());
	}

	/**
	 * Passes status, message and data text to the listener; the three overloads below all end
	 * here.
	 */
	public void sendVolleyRequestString(String tag, HashMap<String, String> params, String url, final OnSendRequestListener listener) {
		request(url, params, new OnResultListener() {
			@Override
			public void onResult(Result result) {
				listener.onSendRequest(result.status, result.msg, result.getData());
			}
		});
	}

	public void sendVolleyRequestString(HashMap<String, String> params, String url, OnSendRequestListener listener) {
		sendVolleyRequestString(null, params, url, listener);
	}

	public void sendLiteHttpRequestString(HashMap<String, String> params, String url, OnSendRequestListener listener) {
		sendVolleyRequestString(null, params, url, listener);
	}

	/**
	 * Null params make request send a GET instead of a form POST.
	 */
	public void sendLiteHttpGetRequestString(String url, OnSendRequestListener listener) {
		sendVolleyRequestString(null, null, url, listener);
	}

	/**
	 * Same as the plain request, but also hands over nextid from the response.
	 */
	public void sendVolleyRequestStringFriend(String tag, HashMap<String, String> params, String url, final OnSendRequestListenerFriend listener) {
		request(url, params, new OnResultListener() {
			@Override
			public void onResult(Result result) {
				listener.onSendRequestfriend(result.status, result.msg, result.getData(), result.nextid);
			}
		});
	}

	/**
	 * Same as the plain request, but also hands over statecode from the response.
	 */
	public void getStateCode(String tag, HashMap<String, String> params, String url, final OnGetStateCodeListener listener) {
		request(url, params, new OnResultListener() {
			@Override
			public void onResult(Result result) {
				listener.onGetStateCodeRequest(result.status, result.msg, result.getData(), result.statecode);
			}
		});
	}

	/**
	 * params为null时发GET请求，否则以表单POST
	 */
	private void request(final String url, final HashMap<String, String> params, final OnResultListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Result result;
				try {
					// An empty params map gives an empty body, which is still sent as a POST with
					// no fields.
					String body = params == null ? null : encode(params);
					// The body is decoded as UTF-8 whatever charset the server declares.
					String response = new String(readAll(open(url, body)), "UTF-8");
					UtilsLog.i(TAG, "response " + url + " " + response);
					try {
						// Gson throws a RuntimeException on malformed JSON and returns null for an
						// empty body; both cases become CODE_DATA_ERROR below.
						result = new Gson().fromJson(response, Result.class);
					} catch (RuntimeException e) {
						result = null;
					}
					if (result == null) {
						result = new Result();
						result.status = CODE_DATA_ERROR;
						result.msg = "数据异常";
					}
				} catch (IOException e) {
					// Timeouts, unreachable hosts and non-200 replies all land here, because open
					// throws IOException for each of them.
					UtilsLog.e(TAG, "request fail " + url + " " + e);
					result = new Result();
					result.status = CODE_NETWORK_ERROR;
					result.msg = "网络连接失败，请检查网络";
				}
				// Runs outside the try, so an exception thrown by the listener is not turned into
				// an error result.
				listener.onResult(result);
			}
		});
	}

	public void downloadFile(final String url, final String path, final OnDownloadListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				try {
					// Fired before the connection opens.
					listener.onDownloadStart(0, "开始下载");
					HttpURLConnection conn = open(url, null);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					// Content-Length is -1 when the server does not send it; progress then stays 0
					// until onDownloadEnd.
					long total = conn.getContentLength();
					long done = 0;
					int lastProcess = -1;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							done += len;
							// Whole percent of bytes written; for example, 512 of 2048 bytes gives
							// 25. The long arithmetic avoids int overflow on large files.
							int process = total > 0 ? (int) (done * 100 / total) : 0;
							// Reports only when the percent changes, so listeners get one call per
							// percent step rather than one per 8 KB buffer.
							if (process != lastProcess) {
								lastProcess = process;
								listener.onDownloading(0, "下载中", process);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					listener.onDownloadEnd(0, "下载完成", file.getAbsolutePath());
				} catch (IOException e) {
					UtilsLog.e(TAG, "download fail " + url + " " + e);
					// Removes the partial file so a failed download leaves nothing at path. File
					// errors, such as an unwritable path, also land here and are reported as a
					// network failure.
					file.delete();
					listener.onDownloadError(CODE_NETWORK_ERROR, "下载失败，请检查网络");
				}
			}
		});
	}

	/**
	 * Builds an application/x-www-form-urlencoded body in the map's iteration order, sending a
	 * null value as an empty field. For example, {a="1 2", b=null} gives a=1+2&b=, in whatever
	 * order the map yields.
	 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 打开连接，body不为null时POST；HTTP状态不是200时按网络错误处理
	 */
	private static HttpURLConnection open(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 s to connect and 30 s per read before an IOException ends the request.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		// Without a body the connection stays on the default GET.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Non-200 bodies are never read, so callers of open only ever see successful
			// responses.
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	/**
	 * Buffers the whole body in memory and closes the stream even when reading fails.
	 */
	private static byte[] readAll(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
