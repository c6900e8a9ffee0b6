/*
 * Runs FinalHttp end to end against an HTTP server started on a loopback port for each test. The
 * server's single handler records the method, Content-Type and body of the last request, then
 * echoes the name and age query parameters back as a JSON object. Each test sends a request whose
 * callback stores either the parsed Person or the failure message. It then polls with await until
 * one of the two is set. The last offline tests rely on FinalHttp keeping the last JSON reply and
 * replaying it when there is no active network.
 */
package com.drasarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.drasarel.base.BaseApplication;
import com.drasarel.sdk.R;
import com.drasarel.kgz.Api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.Callable;

/** FinalHttp against a loopback server: typed GET, multipart upload, failure, offline replay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FinalHttpTest {
    /**
     * Target of the typed callback: its field names match the two keys the handler writes, so a
     * reply like {"name":"cached","age":7} fills both fields.
     */
    public static class Person {
        String name;
        int age;
    }

    private HttpServer server;
    private String base;
    /**
     * Written on the HttpServer's worker thread and read on the test thread after await, so
     * volatile makes the handler's writes visible to the assertions.
     */
    private volatile String lastMethod, lastType, lastBody;
    /**
     * Set by the callback's onSuccess; tests that send twice reset it to null so that answered
     * waits for the second reply.
     */
    private Person person;
    private String failure;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts so that requests left over from an earlier test are
        // cancelled and FinalHttp's shared dialog and queue counter are cleared. Without this,
        // ShadowDialog.getLatestDialog and the callbacks could belong to another test.
        Api.reset();
        // Port 0 lets the OS choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                lastMethod = ex.getRequestMethod();
                lastType = ex.getRequestHeaders().getFirst("Content-Type");
                // The whole body is read before replying, so the multipart test can assert on the
                // exact bytes the client sent.
                lastBody = new String(readAll(ex.getRequestBody()), "UTF-8");
                String q = ex.getRequestURI().getRawQuery();
                String name = "?", age = "0";
                // A request without a query has a null raw query, which gives the defaults name
                // "?" and age "0". split("=", 2) keeps any '=' inside a value.
                for (String kv : q == null ? new String[0] : q.split("&")) {
                    String[] p = kv.split("=", 2);
                    // Only the name is URL-decoded, because the client percent-encodes the space
                    // and the CJK characters. The age is inserted raw so it lands in the JSON as a
                    // number: name=cached&age=7 becomes {"name":"cached","age":7}.
                    if (p[0].equals("name")) name = URLDecoder.decode(p[1], "UTF-8");
                    if (p[0].equals("age")) age = p[1];
                }
                byte[] out = ("{\"name\":\"" + name + "\",\"age\":" + age + "}").getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // The length passed is the byte count of the UTF-8 array, not the character count,
                // since each CJK character takes three bytes.
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each call makes a fresh callback that writes into the shared person and failure fields; the
     * answered condition reads those fields.
     */
    private FinalHttp.CallBack<Person> callback() {
        return new FinalHttp.CallBack<Person>() {
            @Override
            public void onSuccess(Person data) {
                person = data;
            }

            @Override
            public void onFailure(String msg) {
                failure = msg;
            }
        };
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 s plus idling time. Each round idles the
     * paused main looper, because FinalHttp delivers callbacks there and they would never run
     * otherwise. The final assertion turns a time-out into a test failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }

    private final Callable<Boolean> answered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return person != null || failure != null;
        }
    };

    @Test
    public void getWithQueryParsesIntoTypedCallback() throws Exception {
        // With plain parameters and no files the request goes out as a GET with a query string.
        // message(...) shows the loading dialog with that text before any reply arrives.
        FinalHttp.with(base + "/user").setParams("name", "张 三").setParams("age", "30").callback(callback()).message("稍等").send();
        // send opens the dialog at once, so it can be fetched before the reply.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("稍等", ((TextView) loading.findViewById(R.id.message_textView)).getText().toString());
        await(answered);
        // Handling the reply dismisses the dialog the same request opened.
        assertFalse(loading.isShowing());
        assertEquals("GET", lastMethod);
        assertEquals("张 三", person.name);
        assertEquals(30, person.age);
    }

    @Test
    public void fileIsUploadedAsMultipartPost() throws Exception {
        File file = new File(FinalKit.getDiskCacheDir("temp") + "avatar.txt");
        OutputStream out = new FileOutputStream(file);
        out.write("picture-bytes".getBytes("UTF-8"));
        out.close();
        // Adding a file switches the request to a multipart POST. The token, set with the extra
        // true flag, is expected as its own form part.
        FinalHttp.with(base + "/upload").setParams("token", "t1", true).setFiles("file", file).callback(callback()).send();
        await(answered);
        assertEquals("POST", lastMethod);
        assertTrue(lastType, lastType.startsWith("multipart/form-data; boundary="));
        assertTrue(lastBody, lastBody.contains("name=\"file\"; filename=\"avatar.txt\"") && lastBody.contains("picture-bytes"));
        // Checks the exact part framing: the name header, a blank line, the value, then CRLF.
        assertTrue(lastBody, lastBody.contains("name=\"token\"\r\n\r\nt1\r\n"));
        assertNotNull(person);
    }

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        // The server is stopped before sending, so the connection fails and the callback receives
        // FinalHttp's fixed network-error message instead of data.
        server.stop(0);
        FinalHttp.with(base + "/user").callback(callback()).send();
        await(answered);
        assertEquals("亲,你的网络又开小差了请稍候再试!", failure);
    }

    @Test
    public void offlineReplaysCachedJson() throws Exception {
        // The first, online request stores its reply. The offline request below carries no query
        // parameters yet gets this reply back, so the replay is found by URL without its query.
        FinalHttp.with(base + "/cached").setParams("name", "cached").setParams("age", "7").callback(callback()).send();
        await(answered);
        person = null;
        ConnectivityManager cm = (ConnectivityManager) FinalKit.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes FinalHttp treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With the server gone, any reply can only come from the stored copy.
        server.stop(0);
        FinalHttp.with(base + "/cached").callback(callback()).send();
        await(answered);
        assertEquals("cached", person.name);
        assertEquals(7, person.age);
        assertEquals("当前为离线模式!", ShadowToast.getTextOfLatestToast());
    }

    /** A second builder made before the first reply: the reply closes its own dialog and is cached under its own URL. */
    @Test
    public void replyStaysWithItsOwnRequest() throws Exception {
        // Only this request asks for the loading dialog and has a callback. The next one, to
        // another URL, is built before this one's reply arrives.
        FinalHttp.with(base + "/cached").setParams("name", "first").callback(callback()).message().send();
        FinalHttp.with(base + "/other").setParams("name", "second").send();
        // The second request sets no message, so the latest dialog is still the one the first
        // request opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(answered);
        assertFalse(loading.isShowing());
        person = null;
        ConnectivityManager cm = (ConnectivityManager) FinalKit.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline replay of /cached must return the first reply ("first"), which shows it was
        // stored under its own URL and not under /other.
        FinalHttp.with(base + "/cached").callback(callback()).send();
        await(answered);
        assertEquals("first", person.name);
    }

    /**
     * read returns -1 at end of stream, which ends the loop; the buffer collects every chunk in
     * order.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
