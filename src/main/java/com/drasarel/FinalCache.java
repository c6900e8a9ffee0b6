/*
 * Stores one UTF-8 string per key as a file in a directory, naming each file by a hex MD5 of the
 * key. get hands out one shared instance per absolute directory path, so all callers for a
 * directory share one object, and its synchronized put and getAsString never overlap within this
 * process. put writes the whole value to a ".tmp" file and then renames it to the final name.
 * getAsString reads whatever file currently has the final name.
 */
package com.drasarel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * <p class="detail">
 * 功能:文件缓存,每个键一个文件(文件名为键的MD5),内容为UTF-8文本
 * </p>
 */
public class FinalCache {
    /**
     * Keyed by absolute path, so a relative File and its absolute form resolve to the same
     * instance.
     */
    private static final Map<String, FinalCache> INSTANCES = new HashMap<String, FinalCache>();
    private final File mDir;

    private FinalCache(File dir) {
        mDir = dir;
    }

    /**
     * 取目录对应的缓存
     */
    public static synchronized FinalCache get(File cacheDir) {
        FinalCache cache = INSTANCES.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new FinalCache(cacheDir);
            INSTANCES.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public synchronized void put(String key, String value) {
        // The directory may not exist yet on the first write, or after it was removed from
        // outside; mkdirs does nothing when it already exists.
        mDir.mkdirs();
        File temp = new File(mDir, hash(key) + ".tmp");
        try {
            OutputStream out = new FileOutputStream(temp);
            out.write(value.getBytes("UTF-8"));
            out.close();
            // The rename comes only after a successful close, so a reader never sees a
            // half-written value under the final name.
            temp.renameTo(new File(mDir, hash(key)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取,不存在返回null
     */
    public synchronized String getAsString(String key) {
        File file = new File(mDir, hash(key));
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            // The buffer is sized from the file length, so an empty file gives a zero-length array
            // and the loop is skipped.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            // The loop stops when the buffer is full or read returns -1 at end of stream; only the
            // bytes actually read (offset) are decoded.
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) > 0) {
                offset += count;
            }
            in.close();
            return new String(data, 0, offset, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // BigInteger(1, ...) treats the 16 digest bytes as a positive number, and %032x
            // left-pads with zeros, so every name is exactly 32 hex digits even when the digest
            // starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Used only when MD5 or UTF-8 is unavailable; the name is then the decimal hashCode,
            // possibly with a minus sign.
            return String.valueOf(key.hashCode());
        }
    }
}
