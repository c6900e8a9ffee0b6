/*
 * Gson deserializer for Integer that returns 0 when the element's text does not parse as an int,
 * such as "abc".
 */
package com.drasarel.extend.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * <p class="detail">
 * 功能:TypeAdapter Integer类型数据容错
 * </p>
 */
public class IntegerTypeAdapter implements JsonDeserializer<Integer>{

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Integer value = 0;
        try {
            // Only NumberFormatException is swallowed; other exceptions from getAsInt still reach
            // the caller.
            value = json.getAsInt();
        }catch (NumberFormatException ignored){

        }
        return value;
    }
}
