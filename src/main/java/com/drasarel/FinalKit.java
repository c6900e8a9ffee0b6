/*
 * Static helpers built on one application Context held in CONTEXT. They cover typed get and put on
 * a single private SharedPreferences file, cache directory paths, copying an asset to disk,
 * readable sizes, turning a Uri into a path, dp to pixel conversion, network and meta-data
 * queries, and a great-circle distance. Every helper that reads CONTEXT throws
 * NullPointerException until CONTEXT has been assigned, so it must be set before first use.
 */
package com.drasarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * <p class="detail">
 * 功能:常用工具(配置存取、缓存目录、资源、网络等),使用前须设置CONTEXT(BaseApplication中设置)
 * </p>
 */
public final class FinalKit {
    /**
     * 应用上下文
     */
    public static Context CONTEXT;

    /**
     * Name of the one preferences file used by every put, fetch and clear method here.
     */
    private static final String SHARED_NAME = "drasarel_config";
    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. The anchors require the
     * whole string to match.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private FinalKit() {
    }

    private static SharedPreferences getShared() {
        return CONTEXT.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存字符串,value为null时删除
     */
    public static void putString(String key, String value) {
        // commit writes before returning, but its success flag is not passed on to the caller.
        getShared().edit().putString(key, value).commit();
    }

    /**
     * 读取字符串,不存在时返回null
     */
    public static String fetchString(String key) {
        return fetchString(key, null);
    }

    public static String fetchString(String key, String def) {
        return getShared().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getShared().edit().putBoolean(key, value).commit();
    }

    public static boolean fetchBoolean(String key, boolean def) {
        return getShared().getBoolean(key, def);
    }

    public static void putInt(String key, int value) {
        getShared().edit().putInt(key, value).commit();
    }

    public static int fetchInt(String key, int def) {
        return getShared().getInt(key, def);
    }

    /**
     * 清空全部配置
     */
    public static void clearShared() {
        // Removes every key in this preferences file, not only the ones set through these helpers.
        getShared().edit().clear().commit();
    }

    /**
     * 缓存根目录,以分隔符结尾
     */
    public static String getDiskCacheDir() {
        return CONTEXT.getCacheDir().getPath() + File.separator;
    }

    /**
     * 缓存子目录(不存在则创建),以分隔符结尾
     */
    public static String getDiskCacheDir(String uniqueName) {
        // The same directory as getDiskCacheFile, returned as a path with a trailing separator so
        // callers can append a file name.
        return getDiskCacheFile(uniqueName).getPath() + File.separator;
    }

    public static File getDiskCacheFile(String uniqueName) {
        File dir = new File(CONTEXT.getCacheDir(), uniqueName);
        dir.mkdirs();
        return dir;
    }

    /**
     * 把assets中的文件复制到destPath,目标已存在时不复制
     */
    public static boolean copyAssets(String assetName, String destPath) {
        File dest = new File(destPath);
        // An existing destination counts as success without comparing contents, so a changed asset
        // is not copied over it.
        if (dest.exists()) {
            return true;
        }
        dest.getParentFile().mkdirs();
        // Copies into a sibling ".tmp" file and renames it at the end, so destPath only ever holds
        // a complete copy.
        File temp = new File(destPath + ".tmp");
        try {
            InputStream in = CONTEXT.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            // The result is whether the rename succeeded.
            return temp.renameTo(dest);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial temp file so the next call starts over.
            temp.delete();
            return false;
        }
    }

    /**
     * 目录(或文件)大小,不存在为0
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recursive sum of file lengths. listFiles returns null for a directory it cannot
                // list, which then counts as 0.
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * 可读的大小,如 0B、12.5KB、1.2MB
     */
    public static String getDataSize(long size) {
        DecimalFormat format = new DecimalFormat("###.#");
        // Below 1024 the raw count is printed, for example 512 gives "512B"; a negative size also
        // lands here.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Floating division, then "###.#" keeps at most one decimal. For example, 12800 / 1024
            // = 12.5 gives "12.5KB", and 2048 gives "2KB".
            return format.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 = 1073741824 still fits in an int, so the GB threshold above does
            // not overflow.
            return format.format(size / 1024f / 1024f) + "MB";
        }
        return format.format(size / 1024f / 1024f / 1024f) + "GB";
    }

    /**
     * Uri对应的文件路径:file://直接取路径,content://查询媒体库
     */
    public static String getFilePathFromContentUri(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Reads only the DATA column of the given Uri, through the context that is passed in
        // rather than CONTEXT.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // Only the first row is used. A null cursor or no rows leaves path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static int dip2px(float dp) {
        float scale = CONTEXT.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, which is reported as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 是否11位手机号
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 读取application的meta-data,不存在返回null
     */
    public static String getMetaValue(String key) {
        try {
            ApplicationInfo info = CONTEXT.getPackageManager().getApplicationInfo(CONTEXT.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key gives null. Other value types, such as integers,
            // come back as their text through String.valueOf.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersion() {
        try {
            return CONTEXT.getPackageManager().getPackageInfo(CONTEXT.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getString(int resId, Object... args) {
        // With no args the plain getString is used, so the resource text is returned as it is and
        // not run through formatting.
        if (args.length == 0) {
            return CONTEXT.getString(resId);
        }
        return CONTEXT.getString(resId, args);
    }

    /**
     * 两点间距离(米)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula: s is the central angle, in radians, between the two points on a
        // sphere.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // The angle is scaled by 6378137 m, the WGS-84 equatorial radius. For example, two points
        // 1 degree of latitude apart give s ≈ 0.017453, or about 111,319 m.
        return s * 6378137.0;
    }
}
