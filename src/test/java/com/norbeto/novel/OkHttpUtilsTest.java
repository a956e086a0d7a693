/*
 * Exercises the OkHttp wrapper against the stub back end and on hand-built responses. Recorder
 * captures what reaches a StringCallback and whether it ran on the main looper; the tests wait on
 * those fields and then check them. The query and form test sends one set of params both ways to
 * an echo handler that reports method, raw query and body. BeanCallBack parsing is checked by
 * calling parseNetworkResponse directly on responses built in memory, with no network call.
 */
package com.norbeto.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.BeanCallBack;
import com.norbeto.novel.OkHttpUtils.callback.StringCallback;
import com.norbeto.novel.OkHttpUtils.model.Consts;
import com.norbeto.novel.OkHttpUtils.model.CustomException;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;
import com.norbeto.novel.model.Content;
import com.norbeto.novel.net.ApiHelper;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubs.backend.BackendServer;

public class OkHttpUtilsTest extends AppTestBase {

    /** Records what reached the callback, and on which thread. */
    static class Recorder extends StringCallback {
        String success;
        String error;
        /**
         * True when the last callback ran on the main looper.
         */
        boolean onMain;

        @Override
        public void onSuccess(String s) {
            success = s;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(String msg) {
            error = msg;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onTokenInvalid() {
        }
    }

    @Test
    public void errorAnswerAndFailedCallReachOnErrorOnTheMainThread() {
        Recorder notFound = new Recorder();
        // Asks for the detail of a book id the back end answers 404 for; the error text must start
        // with the status and arrive on the main thread.
        OkHttpUtils.get(ApiHelper.getDetailInfo("9999")).execute(notFound);
        waitFor(() -> notFound.error != null);
        assertTrue(notFound.error.startsWith("404"));
        assertTrue(notFound.onMain);

        // With ApiHelper.isProxy cleared, the post goes to port 1 of the loopback host, where the
        // call fails without an answer. That failure must also reach onError on the main thread.
        ApiHelper.isProxy = false;
        Recorder failed = new Recorder();
        OkHttpUtils.post("http://127.0.0.1:1/closed").execute(failed);
        waitFor(() -> failed.error != null);
        assertTrue(failed.onMain);
    }

    @Test
    public void getParamsGoInTheQueryAndPostParamsInTheForm() {
        backend.override("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the body, which stops the loop, as a 0 read would too.
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Replies with "method rawQuery body". A GET has an empty body, which leaves a
            // trailing space; a POST has no query, which prints as "null".
            BackendServer.send(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + body.toString("UTF-8"));
        });
        RequestParams params = new RequestParams();
        params.put("ic_id", "57");
        params.put("name", "城南");
        Recorder get = new Recorder();
        Recorder post = new Recorder();
        OkHttpUtils.get("http://203.0.113.2:8086/echo").params(params).execute(get);
        OkHttpUtils.post("http://203.0.113.2:8086/echo").params(params).execute(post);
        waitFor(() -> get.success != null && post.success != null);
        // Both requests encode the params as UTF-8 percent escapes, in the order they were put.
        assertEquals("GET ic_id=57&name=%E5%9F%8E%E5%8D%97 ", get.success);
        assertEquals("POST null ic_id=57&name=%E5%9F%8E%E5%8D%97", post.success);
    }

    /**
     * Builds a 200 JSON response in memory for parseNetworkResponse.
     */
    private static Response answer(String body) {
        return new Response.Builder().request(new Request.Builder().url("http://203.0.113.2/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body.getBytes(StandardCharsets.UTF_8))).build();
    }

    /**
     * Returns the CustomException's error code, or 0 when parsing succeeds; any other exception
     * fails the test.
     */
    private static int errorCode(BeanCallBack<Content> callBack, String body) {
        try {
            callBack.parseNetworkResponse(answer(body));
        } catch (CustomException e) {
            return e.getErrCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return 0;
    }

    @Test
    public void beanCallBackMapsStatusAndUnwrapsDetail() throws Exception {
        BeanCallBack<Content> callBack = new BeanCallBack<Content>() {
            @Override
            public void onSuccess(Content content) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onTokenInvalid() {
            }
        };
        // Status 404 and 400 map to the server-error code, and status 500 to the token-invalid
        // code.
        assertEquals(Consts.CODE_SERVER_ERROR, errorCode(callBack, "{\"status\":404,\"detail\":\"no book\"}"));
        assertEquals(Consts.CODE_SERVER_ERROR, errorCode(callBack, "{\"status\":400,\"detail\":\"bad\"}"));
        assertEquals(Consts.CODE_TOKENINVALID_ERROR, errorCode(callBack, "{\"status\":500,\"detail\":\"token\"}"));
        // With status 200, detail holds the object as a JSON string, which is parsed in turn into
        // Content.
        Content content = callBack.parseNetworkResponse(answer("{\"status\":200,\"detail\":\"{\\\"title\\\":\\\"第1章\\\"}\"}"));
        assertEquals("第1章", content.getTitle());
        // "status" inside a value only, and no status key: the whole body is the answer.
        assertEquals("status", callBack.parseNetworkResponse(answer("{\"title\":\"status\"}")).getTitle());

        BeanCallBack<java.util.List<Content>> listCallBack = new BeanCallBack<java.util.List<Content>>() {
            @Override
            public void onSuccess(java.util.List<Content> contents) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onTokenInvalid() {
            }
        };
        // The generic type of the anonymous subclass makes a JSON array parse into a list of
        // Content.
        assertEquals("第2章", listCallBack.parseNetworkResponse(answer("[{\"title\":\"第2章\"}]")).get(0).getTitle());
    }
}
