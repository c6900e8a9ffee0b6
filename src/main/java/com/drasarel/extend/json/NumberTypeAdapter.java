/*
 * Gson deserializer for Number that returns the element's numeric value, or the Integer 0 on
 * NumberFormatException.
 */
package com.drasarel.extend.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * <p class="detail">
 * 功能:TypeAdapter Number类型数据容错
 * </p>
 */
public class NumberTypeAdapter implements JsonDeserializer<Number> {
    public Number deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Number value = 0;
        try {
            value = json.getAsNumber();
        } catch (NumberFormatException e) {
            // The failure is printed and then swallowed, so the caller still gets 0.
            e.printStackTrace();
        }
        return value;
    }
}
