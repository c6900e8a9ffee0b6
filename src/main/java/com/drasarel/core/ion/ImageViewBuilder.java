/*
 * Loads a bitmap into one ImageView through a fluent builder: transform, placeholder and error are
 * set first, and load starts the work. load first checks a shared in-memory LruCache. On a miss it
 * decodes on Ion.EXECUTOR from mIon.getCache(), the network or a local file, applies the
 * transform, caches the result and hands the display step to Ion.post. The shared LOADING map
 * records the latest key for each view, so an earlier, slower request cannot overwrite a newer
 * one.
 */
package com.drasarel.core.ion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

import com.drasarel.core.ion.bitmap.Transform;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p class="detail">
 * 功能:给ImageView加载图片(http/https,file://或本地路径)。先显示placeholder,失败显示error;
 * http图片存入Ion的文件缓存,解码后的图片按url与变换存入内存缓存。同一ImageView只显示最后一次load的结果。
 * </p>
 */
public class ImageViewBuilder {
    /**
     * An 8 MiB budget measured in bitmap bytes through sizeOf. For example, a 1000×1000 ARGB_8888
     * bitmap is 4,000,000 bytes, so two fit before the least recently used is evicted.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Weak keys let a discarded ImageView drop out of the map without an explicit remove.
     */
    private static final Map<ImageView, String> LOADING = new WeakHashMap<ImageView, String>();

    private final Ion mIon;
    private final ImageView mImageView;
    private Transform mTransform;
    /**
     * 0 means no image; both resource ids are used only when non-zero.
     */
    private int mPlaceholder;
    private int mError;

    ImageViewBuilder(Ion ion, ImageView imageView) {
        mIon = ion;
        mImageView = imageView;
    }

    public ImageViewBuilder transform(Transform transform) {
        mTransform = transform;
        return this;
    }

    public ImageViewBuilder placeholder(int resId) {
        mPlaceholder = resId;
        return this;
    }

    public ImageViewBuilder error(int resId) {
        mError = resId;
        return this;
    }

    public void load(final String url) {
        // The key adds "#" and the transform's key to the url, so the same url with different
        // transforms is cached separately.
        final String key = url + (mTransform == null ? "" : "#" + mTransform.key());
        // Registered before any early return, so an older pending load for this view no longer
        // matches and is dropped.
        LOADING.put(mImageView, key);
        // A null url skips the cache lookup.
        Bitmap cached = url == null ? null : MEMORY.get(key);
        if (cached != null) {
            mImageView.setImageBitmap(cached);
            return;
        }
        if (mPlaceholder != 0) {
            mImageView.setImageResource(mPlaceholder);
        }
        // The placeholder is already showing; for a null or empty url the error image then
        // replaces it.
        if (url == null || url.length() == 0) {
            showError();
            return;
        }
        Ion.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(url);
                    if (bitmap != null && mTransform != null) {
                        Bitmap transformed = mTransform.transform(bitmap);
                        // A null result from the transform keeps the decoded bitmap.
                        if (transformed != null) {
                            bitmap = transformed;
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves bitmap null, which the posted step turns into the error
                    // image.
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    // Cached even when the view has moved on, so a later request for the same key
                    // is a memory hit.
                    MEMORY.put(key, result);
                }
                Ion.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest key registered for this view is shown. For example, a
                        // reused list row that requested A, then B, ignores A's late result. When
                        // the same key was requested twice, the first completion removes the entry
                        // and the second is skipped.
                        if (!key.equals(LOADING.get(mImageView))) {
                            return;
                        }
                        LOADING.remove(mImageView);
                        if (result != null) {
                            mImageView.setImageBitmap(result);
                        } else {
                            showError();
                        }
                    }
                });
            }
        });
    }

    private void showError() {
        if (mError != 0) {
            mImageView.setImageResource(mError);
        }
    }

    private Bitmap decode(String url) throws Exception {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            InputStream in = mIon.getCache().get(url);
            if (in == null) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                // Error statuses return null, and nothing is cached.
                if (connection.getResponseCode() >= 400) {
                    connection.disconnect();
                    return null;
                }
                InputStream body = connection.getInputStream();
                // The whole body is buffered in memory so the same bytes can be both decoded and
                // written to the cache.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = body.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                body.close();
                connection.disconnect();
                byte[] data = out.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Only bytes that decode into a bitmap are stored in the file cache.
                if (bitmap != null) {
                    mIon.getCache().put(url, data);
                }
                return bitmap;
            }
            // On a cache hit the bitmap is decoded straight from the cached stream.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
        String path = url.startsWith("file://") ? Uri.decode(url.substring("file://".length())) : url;
        InputStream in = new FileInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }
}
