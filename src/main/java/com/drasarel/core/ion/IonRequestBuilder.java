/*
 * Describes one HTTP exchange and runs it. The builder methods only collect the method, url, query
 * pairs, headers, multipart parts and callbacks, and nothing is sent until as() or asString()
 * calls start(). start() registers the request with Ion, runs execute() on the worker pool, turns
 * the response text into the result and posts it to the main thread, where ResponseFuture delivers
 * it. execute() builds the final url, opens one HttpURLConnection that is kept in mConnection so
 * cancel() can break it, writes any body and reads the whole response into memory.
 */
package com.drasarel.core.ion;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p class="detail">
 * 功能:一个HTTP请求。addQuery的参数拼在url上;有multipart参数或文件时以multipart/form-data发送请求体;
 * as()/asString()开始请求,结果(Gson解析)在主线程交给回调。
 * </p>
 */
public class IonRequestBuilder {
    private static final String CRLF = "\r\n";

    private final Ion mIon;
    private String mMethod = "GET";
    private String mUrl;
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds, so 30000 is thirty
     * seconds.
     */
    private int mTimeout = 30000;
    private final List<String[]> mQuery = new ArrayList<String[]>();
    private final List<Object[]> mMultipart = new ArrayList<Object[]>();
    /**
     * Header names keep insertion order, and each name maps to every value added for it; each
     * value is sent as a separate request property.
     */
    private final Map<String, List<String>> mHeaders = new LinkedHashMap<String, List<String>>();
    private ProgressCallback mUploadProgress;
    private ProgressCallback mProgress;
    /**
     * Written by cancel() on any thread and read by the worker thread and the main thread, hence
     * volatile.
     */
    private volatile boolean mCancelled;
    /**
     * Set by execute() on the worker thread so that cancel() on another thread can disconnect the
     * connection in use.
     */
    private volatile HttpURLConnection mConnection;

    IonRequestBuilder(Ion ion) {
        mIon = ion;
    }

    public IonRequestBuilder load(String method, String url) {
        mMethod = method;
        mUrl = url;
        return this;
    }

    /**
     * 连接与读取超时(毫秒)
     */
    public IonRequestBuilder setTimeout(int timeout) {
        mTimeout = timeout;
        return this;
    }

    public IonRequestBuilder userAgent(String userAgent) {
        return setHeader("User-Agent", userAgent);
    }

    public IonRequestBuilder addHeader(String name, String value) {
        // A repeated name collects values instead of replacing them; setHeader removes the list
        // first to get replacement.
        List<String> values = mHeaders.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            mHeaders.put(name, values);
        }
        values.add(value);
        return this;
    }

    /**
     * 替换同名请求头
     */
    public IonRequestBuilder setHeader(String name, String value) {
        mHeaders.remove(name);
        return addHeader(name, value);
    }

    public IonRequestBuilder addQuery(String name, String value) {
        mQuery.add(new String[]{name, value});
        return this;
    }

    public IonRequestBuilder setMultipartParameter(String name, String value) {
        // Parts keep the order they were added in; text values and Files share this list, and
        // writeMultipart tells them apart by type.
        mMultipart.add(new Object[]{name, value});
        return this;
    }

    public IonRequestBuilder setMultipartFile(String name, File file) {
        mMultipart.add(new Object[]{name, file});
        return this;
    }

    public IonRequestBuilder uploadProgress(ProgressCallback callback) {
        mUploadProgress = callback;
        return this;
    }

    /**
     * 下载进度
     */
    public IonRequestBuilder progress(ProgressCallback callback) {
        mProgress = callback;
        return this;
    }

    /**
     * 开始请求,结果按type用Gson解析
     */
    public <T> ResponseFuture<T> as(final TypeToken<T> type) {
        return start(type);
    }

    /**
     * 开始请求,结果为响应文本
     */
    public ResponseFuture<String> asString() {
        return start(null);
    }

    private <T> ResponseFuture<T> start(final TypeToken<T> type) {
        // Returned at once so the caller can attach a callback while the work runs; ResponseFuture
        // handles either order.
        final ResponseFuture<T> future = new ResponseFuture<T>();
        Ion.running(this, true);
        Ion.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                T result = null;
                try {
                    String body = execute();
                    if (type == null) {
                        // Only asString() passes a null type, so T is String here and the cast
                        // holds.
                        result = (T) body;
                    } else {
                        result = mIon.getGson().fromJson(body, type.getType());
                        // Gson gives null for an empty body. For example, a 404 with no error
                        // stream yields "" and therefore null, and that is reported as a
                        // JsonParseException instead of a null result.
                        if (result == null) {
                            throw new JsonParseException("empty response");
                        }
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Exception e = error;
                final T value = result;
                // A request cancelled while it was running is never posted; cancelAll has already
                // removed it from the running set.
                if (!mCancelled) {
                    Ion.post(new Runnable() {
                        @Override
                        public void run() {
                            // Running until delivered, so cancelAll also stops an answer still on its way
                            Ion.running(IonRequestBuilder.this, false);
                            // Checked again on the main thread because cancelAll may run between
                            // posting and delivery.
                            if (!mCancelled) {
                                future.complete(e, value);
                            }
                        }
                    });
                }
            }
        });
        return future;
    }

    void cancel() {
        // The flag is set before disconnecting so that the worker, whose read then fails, sees it
        // and does not deliver that error.
        mCancelled = true;
        // The field is read once into a local because the worker may change it between the null
        // check and the call.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private String execute() throws IOException {
        StringBuilder url = new StringBuilder(mUrl);
        for (String[] query : mQuery) {
            // The first pair adds '?' only when the url has none yet. Example: "…/list" with
            // ("q","a b") and ("n","1") becomes "…/list?q=a+b&n=1".
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(query[0])).append('=').append(encode(query[1]));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        mConnection = connection;
        try {
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setRequestMethod(mMethod);
            for (Map.Entry<String, List<String>> header : mHeaders.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            // Multipart parts force a body whatever the method. Otherwise only POST gets a body,
            // and that body is explicitly empty; other methods send none.
            if (!mMultipart.isEmpty()) {
                writeMultipart(connection);
            } else if ("POST".equals(mMethod)) {
                connection.setDoOutput(true);
                // A fixed length of 0 followed by closing the stream sends the POST with a zero
                // Content-Length.
                connection.setFixedLengthStreamingMode(0);
                connection.getOutputStream().close();
            }
            int code = connection.getResponseCode();
            // For status 400 and above the error stream is read, so the server's error body comes
            // back as the result text instead of an exception. getErrorStream may be null, and
            // that yields an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                // getContentLength is -1 when the server gives no length, so the callback then
                // receives -1 as the total.
                long total = connection.getContentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (mProgress != null) {
                        // Runs on the worker thread, once for each buffer read.
                        mProgress.onProgress(done, total);
                    }
                }
                in.close();
            }
            // Example: "text/html; charset=\"gbk\"" decodes the bytes as gbk, and a missing
            // charset decodes them as UTF-8.
            return out.toString(charset(connection.getContentType()));
        } finally {
            // Runs in finally so the connection is released on success and on failure alike.
            connection.disconnect();
        }
    }

    private void writeMultipart(HttpURLConnection connection) throws IOException {
        // Built from the current time so it changes between requests; it opens every part and,
        // with a trailing "--", closes the body.
        String boundary = "----drasarel" + System.currentTimeMillis();
        List<Object> parts = new ArrayList<Object>();
        long total = 0;
        // The first pass builds every part header in memory and sums the exact body size, because
        // fixed-length streaming needs the total before any byte is written and fails if the bytes
        // written differ from it.
        for (Object[] part : mMultipart) {
            String name = (String) part[0];
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                    .append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (part[1] instanceof File) {
                File file = (File) part[1];
                // The content type is guessed from the file name's extension; names it cannot map
                // fall back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("; filename=\"").append(file.getName()).append('"').append(CRLF)
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(CRLF).append(CRLF);
                byte[] bytes = head.toString().getBytes("UTF-8");
                parts.add(bytes);
                parts.add(file);
                parts.add(CRLF.getBytes("UTF-8"));
                // The 2 is the CRLF that ends the file part. Example: a 150-byte header and a
                // 1000-byte file add 1152.
                total += bytes.length + file.length() + 2;
            } else {
                // A null value is sent as an empty field.
                head.append(CRLF).append(CRLF).append(part[1] == null ? "" : part[1]).append(CRLF);
                byte[] bytes = head.toString().getBytes("UTF-8");
                parts.add(bytes);
                total += bytes.length;
            }
        }
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes("UTF-8");
        parts.add(end);
        total += end.length;

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long done = 0;
        byte[] buffer = new byte[8192];
        // The second pass writes the parts in the same order, and files are streamed in 8 KB
        // chunks instead of being loaded whole.
        for (Object part : parts) {
            if (part instanceof File) {
                InputStream in = new FileInputStream((File) part);
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (mUploadProgress != null) {
                        // Header bytes are counted as well, so done reaches total exactly when the
                        // closing boundary is written.
                        mUploadProgress.onProgress(done, total);
                    }
                }
                in.close();
            } else {
                byte[] bytes = (byte[]) part;
                out.write(bytes);
                done += bytes.length;
                if (mUploadProgress != null) {
                    mUploadProgress.onProgress(done, total);
                }
            }
        }
        out.close();
    }

    private static String encode(String value) throws IOException {
        // A null name or value becomes an empty string; URLEncoder turns spaces into '+'.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                // The parameter name is matched case-insensitively, and quotes around the value
                // are stripped.
                if (param.toLowerCase().startsWith("charset=")) {
                    return param.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
