/*
 * Verifies two behaviours of the shared Gson from GsonUtil. ResultCode is written as an int and
 * read back from one, with an unknown value mapped to FAIL. Numeric fields given strings that do
 * not parse come out as zero instead of throwing.
 */
package com.drasarel.extend.json;

import static org.junit.Assert.assertEquals;

import com.drasarel.util.GsonUtil;
import com.google.gson.Gson;

import org.junit.Test;

public class JsonAdaptersTest {
    static class Envelope {
        ResultCode flag;
        int count;
        Integer page;
        double lat;
    }

    private final Gson gson = GsonUtil.get();

    @Test
    public void resultCodeTravelsAsOrdinal() {
        assertEquals(ResultCode.SUCCESS, gson.fromJson("{\"flag\":1}", Envelope.class).flag);
        assertEquals(ResultCode.UNAUTHORIZED, gson.fromJson("{\"flag\":2}", Envelope.class).flag);
        // A code that matches no defined value reads as FAIL.
        assertEquals(ResultCode.FAIL, gson.fromJson("{\"flag\":200}", Envelope.class).flag);
        Envelope e = new Envelope();
        e.flag = ResultCode.SUCCESS;
        assertEquals(ResultCode.SUCCESS, gson.fromJson(gson.toJson(e), Envelope.class).flag);
        // The tree shows the number 1, not the constant's name.
        assertEquals(1, gson.toJsonTree(e).getAsJsonObject().get("flag").getAsInt());
    }

    @Test
    public void badNumbersReadAsZero() {
        // Every numeric field, primitive or boxed, is covered: "1.5" for the Integer page also
        // reads as 0, because it is not an integer.
        Envelope e = gson.fromJson("{\"count\":\"x\",\"page\":\"1.5\",\"lat\":\"abc\"}", Envelope.class);
        assertEquals(0, e.count);
        assertEquals(Integer.valueOf(0), e.page);
        assertEquals(0d, e.lat, 0);
        Envelope ok = gson.fromJson("{\"count\":3,\"page\":2,\"lat\":22.5}", Envelope.class);
        assertEquals(3, ok.count);
        assertEquals(22.5, ok.lat, 0);
    }
}
