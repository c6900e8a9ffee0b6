/*
 * Builds one shared Gson instance when the class loads and hands it out through get(), so every
 * caller parses and prints with the same settings: dates in a fixed pattern with no zone, and the
 * custom adapters for ResultCode, Integer, Double and Number.
 */
package com.drasarel.util;

import com.drasarel.extend.json.DoubleTypeAdapter;
import com.drasarel.extend.json.IntegerTypeAdapter;
import com.drasarel.extend.json.NumberTypeAdapter;
import com.drasarel.extend.json.ResultCode;
import com.drasarel.extend.json.ResultCodeTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * <p class="detail">
 * 功能:共享的Gson,注册extend/json中的类型转换
 * </p>
 */
public class GsonUtil {
    /**
     * Boxed and primitive int and double are registered separately because Gson looks adapters up
     * by exact type, so registering Integer alone would not cover int fields.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .registerTypeAdapter(ResultCode.class, new ResultCodeTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(int.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(Number.class, new NumberTypeAdapter())
            .create();

    public static Gson get() {
        return GSON;
    }
}
