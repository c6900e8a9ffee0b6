/*
 * Changes a bitmap and names that change with a key.
 */
package com.drasarel.core.ion.bitmap;

import android.graphics.Bitmap;

/**
 * 图片变换(在工作线程执行),key()参与缓存键
 */
public interface Transform {
    Bitmap transform(Bitmap b);

    String key();
}
