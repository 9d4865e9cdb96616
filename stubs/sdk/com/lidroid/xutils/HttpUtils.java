// Stand-in for xUtils 2's HttpUtils (not served by any registry): sends a request with
// HttpURLConnection on a worker thread (multipart/form-data when a file is attached, streamed with
// upload progress) and delivers RequestCallBack calls on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends a GET or POST on a shared pool of daemon worker threads, all created with the same thread
 * name, and posts every RequestCallBack call to the main looper. The order is onStart, then upload
 * progress, then exactly one of onSuccess or onFailure. A POST with any File field goes out as
 * multipart/form-data; any other POST goes out form-urlencoded. The body is read into a String,
 * decoded with the response's declared charset or UTF-8, and handed over unconverted as T.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final int CHUNK_SIZE = 8 * 1024;
    private static final String CRLF = "\r\n";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;

    /** Connect timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    /** Read (socket) timeout in milliseconds. */
    public HttpUtils configSoTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * Sends the request on a worker thread. The callback gets, on the main thread, onStart, then
     * onLoading while the body is sent, then onSuccess with the body as a String for a 2xx answer or
     * onFailure otherwise.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final int connectTimeoutMs = connectTimeout;
        final int readTimeoutMs = readTimeout;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Nothing is returned to the caller here, whereas xUtils 2's send returns an HttpHandler
        // that can cancel the request, so this stub never calls onCancelled.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, callBack, connectTimeoutMs, readTimeoutMs, main);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    final RequestCallBack<T> callBack, int connectTimeoutMs,
                                    int readTimeoutMs, final Handler main) {
        List<Map.Entry<String, Object>> fields = params == null
                ? Collections.<Map.Entry<String, Object>>emptyList() : params.getBodyParams();
        boolean hasFile = false;
        for (Map.Entry<String, Object> field : fields) {
            hasFile |= field.getValue() instanceof File;
        }
        HttpURLConnection conn = null;
        try {
            String target = url;
            if (method == HttpRequest.HttpMethod.GET && !fields.isEmpty()) {
                if (hasFile) {
                    throw new IOException("file parameters need a POST request");
                }
                target = url + (url.indexOf('?') >= 0 ? "&" : "?") + formEncode(fields);
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(connectTimeoutMs);
            conn.setReadTimeout(readTimeoutMs);
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            if (method == HttpRequest.HttpMethod.POST) {
                List<Object> pieces = new ArrayList<Object>();
                String contentType;
                if (hasFile) {
                    String boundary = "----StandInBoundary" + Long.toHexString(new SecureRandom().nextLong());
                    contentType = "multipart/form-data; boundary=" + boundary;
                    addMultipartPieces(pieces, fields, boundary);
                } else {
                    contentType = "application/x-www-form-urlencoded; charset=UTF-8";
                    pieces.add(formEncode(fields).getBytes("UTF-8"));
                }
                conn.setRequestProperty("Content-Type", contentType);
                writeBody(conn, pieces, callBack, main);
            }
            final int code = conn.getResponseCode();
            final String body = readBody(conn, code);
            if (code >= 200 && code < 300) {
                final ResponseInfo<T> info = new ResponseInfo<T>((T) body, code);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            } else {
                Log.w(TAG, method + " " + url + " answered HTTP " + code);
                final HttpException error = new HttpException("HTTP " + code + ": " + body);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, body);
                    }
                });
            }
        } catch (final Exception e) {
            // IOException, or a RuntimeException such as a malformed URL: either way a failure.
            Log.w(TAG, method + " " + url + " failed: " + e);
            final HttpException error = new HttpException(e.toString(), e);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, e.getMessage());
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String formEncode(List<Map.Entry<String, Object>> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = field.getValue();
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return sb.toString();
    }

    /** Fills {@code pieces} with the multipart body: byte[] for the headers and text, File for files. */
    private static void addMultipartPieces(List<Object> pieces, List<Map.Entry<String, Object>> fields,
                                           String boundary) throws IOException {
        for (Map.Entry<String, Object> field : fields) {
            Object value = field.getValue();
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                    .append("Content-Disposition: form-data; name=\"").append(headerValue(field.getKey())).append('"');
            if (value instanceof File) {
                File file = (File) value;
                if (!file.isFile()) {
                    throw new IOException("cannot read file " + file);
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(headerValue(file.getName())).append('"').append(CRLF)
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                        .append(CRLF).append(CRLF);
                pieces.add(head.toString().getBytes("UTF-8"));
                pieces.add(file);
                pieces.add(CRLF.getBytes("UTF-8"));
            } else {
                head.append(CRLF).append(CRLF).append(value == null ? "" : value.toString()).append(CRLF);
                pieces.add(head.toString().getBytes("UTF-8"));
            }
        }
        pieces.add(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
    }

    private static String headerValue(String s) {
        return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    /** Streams the pieces in fixed-length mode, reporting progress (throttled to about 1%). */
    private static <T> void writeBody(HttpURLConnection conn, List<Object> pieces,
                                      final RequestCallBack<T> callBack, Handler main) throws IOException {
        long length = 0;
        for (Object piece : pieces) {
            length += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        final long total = length;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);
        long step = Math.max(CHUNK_SIZE, total / 100);
        long current = 0;
        long reported = 0;
        byte[] buffer = new byte[CHUNK_SIZE];
        OutputStream out = conn.getOutputStream();
        try {
            for (Object piece : pieces) {
                InputStream in = piece instanceof File
                        ? new FileInputStream((File) piece)
                        : new ByteArrayInputStream((byte[]) piece);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        current += n;
                        // Only upload progress is reported; xUtils 2 also calls onLoading with
                        // isUploading false while the response is being downloaded, which readBody
                        // here never does.
                        if (current - reported >= step || current == total) {
                            reported = current;
                            final long sent = current;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, sent, true);
                                }
                            });
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    private static String readBody(HttpURLConnection conn, int code) throws IOException {
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[CHUNK_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), charsetOf(conn.getContentType()));
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        Log.w(TAG, "unknown charset in " + contentType);
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
