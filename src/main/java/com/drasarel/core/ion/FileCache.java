/*
 * Stores raw bytes per key in one directory, under the same 32-digit hex MD5 file names as
 * FinalCache. put writes a ".tmp" file and renames it into place. get opens the final file or
 * returns null. size and clear act on the whole directory.
 */
package com.drasarel.core.ion;

import com.drasarel.FinalKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * <p class="detail">
 * 功能:Ion的文件缓存(下载的图片),文件名为键的MD5
 * </p>
 */
public class FileCache {
    private final File mDir;

    FileCache(File dir) {
        mDir = dir;
    }

    /**
     * 缓存占用的字节数
     */
    public long size() {
        return FinalKit.getDirSize(mDir);
    }

    /**
     * 清空缓存
     */
    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are deleted. listFiles returns null when the directory is
                // missing, which leaves nothing to do.
                file.delete();
            }
        }
    }

    InputStream get(String key) throws IOException {
        File file = new File(mDir, hash(key));
        // The caller must close the returned stream.
        return file.exists() ? new FileInputStream(file) : null;
    }

    void put(String key, byte[] data) throws IOException {
        mDir.mkdirs();
        File temp = new File(mDir, hash(key) + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        out.write(data);
        out.close();
        temp.renameTo(new File(mDir, hash(key)));
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
