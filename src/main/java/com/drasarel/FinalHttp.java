/*
 * Builds and sends HTTP requests through Ion with a fluent chain: with() creates a fresh builder,
 * the setters collect headers, query or multipart parameters, files, timeout and method, and
 * send() turns them into one Ion call. When the network is unavailable, send() skips Ion and posts
 * the last cached JSON for the URL, or a failure, to the callback through a Handler. On success a
 * CallBack stores its result as JSON under the URL, which is what later offline sends replay. A
 * static counter and one shared dialog keep the loading indicator open while any request that
 * showed it is still running.
 */
package com.drasarel;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drasarel.core.async.future.FutureCallback;
import com.drasarel.core.ion.Ion;
import com.drasarel.core.ion.IonRequestBuilder;
import com.drasarel.core.ion.ProgressCallback;
import com.drasarel.extend.dialog.SystemAlert;
import com.drasarel.sdk.R;
import com.drasarel.util.GsonUtil;
import com.drasarel.util.T;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fluent request builder. Each with() call replaces the static instance; a CallBack reads the
 * builder it was handed to in callback(), so its reply stays with its own request.
 */
public class FinalHttp implements Handler.Callback {
    private static final String LOG_TAG = FinalHttp.class.getSimpleName();

    /**
     * Counts requests that opened the loading dialog and have not completed yet. It is shared by
     * all builders and reset to zero whenever the dialog is dismissed by cancelAll() or by the
     * last completion.
     */
    private static AtomicInteger queueSize = new AtomicInteger(0);
    /**
     * One dialog for all requests: built on the first show(), then reused and shown again when
     * hidden.
     */
    private static Dialog dialog;
    /**
     * Disk cache of JSON replies keyed by URL. The first with() opens it and later builders reuse
     * it.
     */
    private static FinalCache mCache;
    private String mUrl;
    private CallBack mCallBack;
    private String[] mMessage;
    private Handler mHandler;
    private boolean isShowLoading = false;
    private ProgressCallback mUploadProgressCallback;
    private ProgressCallback mDownloadProgressCallback;
    /**
     * Entries go to Ion's addHeader in send(); a repeated key here replaces the earlier value
     * before sending.
     */
    private HashMap<String, String> newHeaders;
    /**
     * Entries go to Ion's setHeader in send(), after all addHeader entries.
     */
    private HashMap<String, String> modifyHeaders;
    /**
     * Identity maps compare keys by reference, so two distinct String objects with the same text
     * both stay, while repeating the same literal overwrites the earlier entry.
     */
    private IdentityHashMap<String, File> fileParams;
    private IdentityHashMap<String, RequestParam> stringParams;
    private static FinalHttp instance;
    /**
     * Zero or negative leaves Ion's own timeout in place.
     */
    private int mTimeOut = 0;
    private String userAgent;
    private HttpMethod method = HttpMethod.GET;

    /**
     * The Handler is bound to the thread that calls with(), so offline replies reach handleMessage
     * on that thread. Each builder also reapplies the shared Gson to Ion's default instance.
     */
    private FinalHttp() {
        mHandler = new Handler(this);
        Ion.getDefault(FinalKit.CONTEXT).configure().setGson(GsonUtil.get());
    }

    /**
     * Every chaining method returns this static instance, so one chain must reach send() before
     * the next with() call.
     */
    public static FinalHttp with(String url) {
        instance = new FinalHttp();
        instance.mUrl = url;
        if (mCache == null) {
            mCache = FinalCache.get(FinalKit.getDiskCacheFile("offline-cache"));
        }
        return instance;
    }

    /**
     * Links the callback to this builder so onCompleted can read its URL and loading flag. It must
     * come before send() for the reply to reach the callback.
     */
    public <E> FinalHttp callback(CallBack<E> callback) {
        mCallBack = callback;
        callback.http = this;
        return instance;
    }

    /**
     * A null or empty argument falls back to the default text. Any call, even with no arguments,
     * turns the loading dialog on for a request with a callback, which closes it.
     */
    public FinalHttp message(String... msg) {
        if (msg == null || msg.length == 0) {
            mMessage = new String[]{"努力加载中"};
        } else {
            mMessage = msg;
        }
        isShowLoading = true;
        return instance;
    }

    public FinalHttp uploadProgress(ProgressCallback progress) {
        mUploadProgressCallback = progress;
        return instance;
    }

    public FinalHttp downloadProgress(ProgressCallback progress) {
        mDownloadProgressCallback = progress;
        return instance;
    }

    /**
     * Counts the request first, then builds the dialog only once. The cancel button calls
     * cancelAll(). A dialog that is already visible keeps its current text, so only the first
     * overlapping request's message is shown, and only mMessage[0] is ever used.
     */
    private synchronized void show() {
        queueSize.incrementAndGet();

        if (dialog == null) {
            dialog = new SystemAlert(FinalKit.CONTEXT);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.drasarel_toast_loading);

            window.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAll();
                }
            });

            TextView title = (TextView) window.findViewById(R.id.message_textView);
            title.setText(mMessage[0]);
        } else if (!dialog.isShowing()) {
            dialog.show();
            TextView title = (TextView) dialog.findViewById(R.id.message_textView);
            title.setText(mMessage[0]);
        }
    }

    /**
     * The offline branch posts what=1 with the cached string, or what=0 when nothing is cached.
     * handleMessage then runs later on the handler's thread.
     */
    public void send() {
        if (!FinalKit.isNetworkAvailable()) {
            String json = mCache.getAsString(mUrl);
            Message msg = new Message();
            if (TextUtils.isEmpty(json)) {
                msg.what = 0;
            } else {
                msg.what = 1;
                msg.obj = json;
            }
            mHandler.sendMessage(msg);
        } else {
            // The dialog opens only when there is a callback, because only CallBack.onCompleted
            // decrements the counter and closes it.
            if (isShowLoading && mCallBack != null) {
                this.show();
            }
            IonRequestBuilder ionRequestBuilder = Ion.with(FinalKit.CONTEXT);

            if (mTimeOut > 0) {
                ionRequestBuilder.setTimeout(mTimeOut);
            }

            if (!TextUtils.isEmpty(userAgent)) {
                ionRequestBuilder.userAgent(userAgent);
            }


            if (fileParams != null) {
                // Any file forces POST, overriding setMethod(). Parameters added earlier with
                // setParams have already fixed their POST flag from the method at that time.
                method = HttpMethod.POST;
                Set<Entry<String, File>> params = fileParams.entrySet();
                Iterator<Entry<String, File>> iterator = params.iterator();
                Entry<String, File> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    ionRequestBuilder.setMultipartFile(entry.getKey(), entry.getValue());
                }
            }

            if (stringParams != null) {
                Set<Entry<String, RequestParam>> params = stringParams.entrySet();
                Iterator<Entry<String, RequestParam>> iterator = params.iterator();
                Entry<String, RequestParam> entry;
                RequestParam requestParam;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    requestParam = entry.getValue();
                    // Parameters marked non-POST go into the query string; the others become
                    // multipart fields.
                    if (!requestParam.isPost()) {
                        ionRequestBuilder.addQuery(entry.getKey(), requestParam.getValue());
                    } else {
                        ionRequestBuilder.setMultipartParameter(entry.getKey(), requestParam.getValue());
                    }
                }
            }

            if (mUploadProgressCallback != null) {
                ionRequestBuilder.uploadProgress(mUploadProgressCallback);
            }

            if (mDownloadProgressCallback != null) {
                ionRequestBuilder.progress(mDownloadProgressCallback);
            }

            // HttpMethod.toString() supplies the verb, for example POST gives "POST".
            ionRequestBuilder.load(method.toString(), mUrl);

            if (newHeaders != null) {
                Set<Entry<String, String>> params = newHeaders.entrySet();
                Iterator<Entry<String, String>> iterator = params.iterator();
                Entry<String, String> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    ionRequestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            if (modifyHeaders != null) {
                Set<Entry<String, String>> params = modifyHeaders.entrySet();
                Iterator<Entry<String, String>> iterator = params.iterator();
                Entry<String, String> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    ionRequestBuilder.setHeader(entry.getKey(), entry.getValue());
                }
            }

            // The callback's type argument picks the parser. CallBack<String> gets the raw text;
            // any other type, such as CallBack<User>, is parsed by Ion with the Gson set in the
            // constructor. Without a callback the reply is read as text and nobody receives it.
            if (mCallBack != null && mCallBack.getTypeToken().getRawType() != String.class) {
                ionRequestBuilder.as(mCallBack.getTypeToken()).setCallback(mCallBack);
            } else if (mCallBack != null) {
                ionRequestBuilder.asString().setCallback(mCallBack);
            } else {
                ionRequestBuilder.asString();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Offline replies never touch the dialog counter, because the offline branch of send()
        // never shows the dialog.
        if (mCallBack != null) {
            switch (msg.what) {
                case 0:
                    mCallBack.onFailure("网络连接不可用!");
                    break;
                case 1:
                    // Parses the cached JSON into the callback's type argument, the same type an
                    // online reply would have, and then notes offline mode in a toast.
                    mCallBack.onSuccess(GsonUtil.get().fromJson((String) msg.obj, mCallBack.getTypeToken().getType()));
                    T.showLong(FinalKit.CONTEXT, "当前为离线模式!");
                    break;
            }
        }
        // Returns true to mark the message as handled.
        return true;
    }

    public FinalHttp addHeader(String key, String value) {
        if (newHeaders == null) {
            newHeaders = new HashMap<String, String>();
        }
        newHeaders.put(key, value);
        return instance;
    }

    public FinalHttp setHeader(String key, String value) {
        if (modifyHeaders == null) {
            modifyHeaders = new HashMap<String, String>();
        }
        modifyHeaders.put(key, value);
        return instance;
    }

    public FinalHttp setTimeOut(int time) {
        mTimeOut = time;
        return instance;
    }

    public FinalHttp setMethod(HttpMethod method) {
        this.method = method;
        return instance;
    }

    /**
     * With no flag, the parameter follows the method set so far: after setMethod(POST),
     * setParams("id","1") becomes multipart; before it, the same call becomes a query. Only the
     * first flag is read.
     */
    public FinalHttp setParams(String key, String value, boolean... post) {
        boolean isPost = false;
        if (stringParams == null) {
            stringParams = new IdentityHashMap<String, RequestParam>();
        }

        if (post.length == 0) {
            isPost = method == HttpMethod.POST;
        } else {
            isPost = post[0];
        }
        stringParams.put(key, new RequestParam(value, isPost));
        return instance;
    }

    public FinalHttp setFiles(String key, File value) {
        if (fileParams == null) {
            fileParams = new IdentityHashMap<String, File>();
        }
        fileParams.put(key, value);
        return instance;
    }

    public static void cancelAll() {
        // Acts only while the dialog is visible. When no dialog is showing, no request is
        // cancelled.
        if (dialog != null && dialog.isShowing()) {
            Ion.getDefault(FinalKit.CONTEXT).cancelAll();
            dialog.dismiss();
            queueSize.set(0);
        }
    }

    /**
     * Pairs a parameter value with its placement: true for a multipart field, false for a query
     * parameter.
     */
    private class RequestParam {
        private String value;
        private boolean post = false;

        public RequestParam(String value, boolean post) {
            this.value = value;
            this.post = post;
        }

        public String getValue() {
            return value;
        }

        public boolean isPost() {
            return post;
        }
    }

    public enum HttpMethod {
        GET("GET"), POST("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Must be subclassed directly with a concrete type argument, for example new
     * CallBack<User>(){...}, because getTypeToken reads that argument from the generic superclass.
     */
    public static abstract class CallBack<E> implements FutureCallback<E> {
        private FinalHttp http;

        private TypeToken getTypeToken() {
            // If a class extends another CallBack subclass instead of naming the type itself,
            // getGenericSuperclass returns a plain Class and this cast throws.
            Type t = getClass().getGenericSuperclass();
            ParameterizedType p = (ParameterizedType) t;
            return TypeToken.get(p.getActualTypeArguments()[0]);
        }

        public abstract void onSuccess(E data);

        /**
         * The default shows the message as a toast; override it to handle failures another way.
         */
        public void onFailure(String msg) {
            T.showLong(FinalKit.CONTEXT, msg);
        }

        public void onCompleted() {
        }

        /**
         * Runs the onCompleted() hook first, then updates the dialog count, then dispatches
         * success or failure.
         */
        @Override
        public final void onCompleted(Exception e, E result) {
            onCompleted();
            // Decrements only if this callback's builder showed loading, mirroring the increment
            // in show().
            if (http.isShowLoading) {
                queueSize.decrementAndGet();
            }
            // Example: two loading requests give a count of 2; the first completion leaves 1 and
            // the dialog stays open, the second leaves 0 and the dialog closes.
            if (dialog != null && dialog.isShowing() && queueSize.get() <= 0) {
                dialog.dismiss();
                queueSize.set(0);
            }
            if (e == null) {
                onSuccess(result);
                // Only successful results are cached, as Gson JSON under this builder's URL, which
                // is the key send() reads when offline.
                String value = GsonUtil.get().toJson(result);
                mCache.put(http.mUrl, value);
            } else {
                e.printStackTrace();
                onFailure("亲,你的网络又开小差了请稍候再试!");
            }
        }
    }
}
