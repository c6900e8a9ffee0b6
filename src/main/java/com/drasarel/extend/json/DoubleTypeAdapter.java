/*
 * Gson deserializer for Double that returns 0.0 instead of failing when the element's text is not
 * a number, such as "abc".
 */
package com.drasarel.extend.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * <p class="detail">
 * 功能:TypeAdapter Double类型数据容错
 * </p>
 */
public class DoubleTypeAdapter implements JsonDeserializer<Double> {
    /**
     * Only NumberFormatException is caught; any other exception from getAsDouble still propagates.
     */
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Double value = 0d;
        try {
            value = json.getAsDouble();
        } catch (NumberFormatException ignored) {
        }
        return value;
    }
}
