/*
 * Reports the bytes moved so far against the expected total of one transfer.
 */
package com.drasarel.core.ion;

/**
 * 上传/下载进度(在工作线程回调)
 */
public interface ProgressCallback {
    void onProgress(long downloaded, long total);
}
