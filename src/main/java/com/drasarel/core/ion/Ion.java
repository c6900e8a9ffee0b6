/*
 * Holds the state every request shares: one instance bound to the application context, a file
 * cache under the cache directory, the Gson used for parsing, a worker pool and the set of
 * requests in flight. with() hands out builders tied to that instance. A builder registers through
 * running() when it starts, runs on EXECUTOR and returns its result through post() on the main
 * thread. cancelAll() cancels whatever is still registered.
 */
package com.drasarel.core.ion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * <p class="detail">
 * 功能:HTTP请求与图片加载(HttpURLConnection,工作线程执行,结果回到主线程)
 * </p>
 * Ion.with(context).load("GET", url).as(typeToken).setCallback(callback);
 * Ion.with(imageView).placeholder(id).error(id).load(url);
 */
public class Ion {
    private static Ion instance;
    /**
     * At most four requests run at once and the rest wait in the pool's queue; daemon threads do
     * not keep the process alive on their own.
     */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ion");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Shared by every instance and guarded by its own monitor, because it changes on the calling
     * thread when a request starts and on the main thread when a result is delivered.
     */
    private static final Set<IonRequestBuilder> RUNNING = new HashSet<IonRequestBuilder>();

    private final Context mContext;
    private final Config mConfig = new Config();
    private final FileCache mCache;
    private Gson mGson = new Gson();

    private Ion(Context context) {
        mContext = context;
        mCache = new FileCache(new File(context.getCacheDir(), "ion"));
    }

    /**
     * 默认实例(按应用上下文)
     */
    public static synchronized Ion getDefault(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is made only when the application context differs, and that drops any
        // Gson set through Config on the old one.
        if (instance == null || instance.mContext != app) {
            instance = new Ion(app);
        }
        return instance;
    }

    /**
     * 新建请求,随后load(method, url)
     */
    public static IonRequestBuilder with(Context context) {
        return new IonRequestBuilder(getDefault(context));
    }

    /**
     * 给ImageView加载图片
     */
    public static ImageViewBuilder with(ImageView imageView) {
        return new ImageViewBuilder(getDefault(imageView.getContext()), imageView);
    }

    public Config configure() {
        return mConfig;
    }

    /**
     * 取消全部进行中的请求,它们不再回调
     */
    public void cancelAll() {
        synchronized (RUNNING) {
            for (IonRequestBuilder request : RUNNING) {
                request.cancel();
            }
            // Cancelled requests leave here, so their later running(false) finds nothing to
            // remove.
            RUNNING.clear();
        }
    }

    /**
     * 图片文件缓存
     */
    public FileCache getCache() {
        return mCache;
    }

    /**
     * 在主线程执行
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    Gson getGson() {
        return mGson;
    }

    static void running(IonRequestBuilder request, boolean running) {
        synchronized (RUNNING) {
            if (running) {
                RUNNING.add(request);
            } else {
                RUNNING.remove(request);
            }
        }
    }

    /**
     * 配置
     */
    public class Config {

        /**
         * 解析结果所用的Gson
         */
        public void setGson(Gson gson) {
            // Applies to every parse that starts after this call, because start() fetches the Gson
            // only once the body has arrived.
            mGson = gson;
        }
    }
}
