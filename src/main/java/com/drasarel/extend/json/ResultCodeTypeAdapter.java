/*
 * Converts ResultCode to and from JSON using the constant's position in the enum, not its status
 * number.
 */
package com.drasarel.extend.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * <p class="detail">
 * 功能:TypeAdapter ResultCode类型转换
 * </p>
 */
public class ResultCodeTypeAdapter implements JsonSerializer<ResultCode> , JsonDeserializer<ResultCode>
{
    @Override
    public JsonElement serialize(ResultCode src, Type typeOfSrc, JsonSerializationContext context)
    {
        // SUCCESS is written as 1, not 200, so reordering the constants changes what is sent.
        return new JsonPrimitive(src.ordinal());
    }

    @Override
    public ResultCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        int index = json.getAsInt();
        // 1 reads back as SUCCESS. An out-of-range index such as 200 or -1 becomes FAIL.
        return index>=0 && index<ResultCode.values().length?ResultCode.values()[index]:ResultCode.FAIL;
    }
}
