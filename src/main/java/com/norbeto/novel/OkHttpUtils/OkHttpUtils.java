/*
 * Wraps one shared OkHttpClient. The GET and POST request builders call getInstance().execute,
 * which enqueues the call on OkHttp's own threads and runs the callback's parsing there. It then
 * posts the outcome to onSuccess, onTokenInvalid or onError through a single main-looper Handler.
 * The proxy choice is read from ApiHelper.isProxy, PROXYIP and PROXYPORT whenever OkHttp selects a
 * route, so changing those static fields affects later connections without rebuilding the client.
 */
package com.norbeto.novel.OkHttpUtils;

import android.os.Handler;
import android.os.Looper;

import com.norbeto.novel.OkHttpUtils.callback.AbsCallback;
import com.norbeto.novel.OkHttpUtils.model.Consts;
import com.norbeto.novel.OkHttpUtils.model.CustomException;
import com.norbeto.novel.OkHttpUtils.request.GetRequest;
import com.norbeto.novel.OkHttpUtils.request.PostRequest;
import com.norbeto.novel.net.ApiHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests off the main thread and hands each result to its callback on the main thread.
 * Requests go through ApiHelper's proxy while ApiHelper.isProxy is set.
 */
public class OkHttpUtils {

    /**
     * Created lazily by getInstance and kept for the life of the process; access is guarded by the
     * class lock of that synchronized method.
     */
    private static OkHttpUtils instance;
    private final OkHttpClient client;
    /**
     * Bound to the main looper, so every callback method except parseNetworkResponse runs on the
     * UI thread, whichever thread OkHttp calls back on.
     */
    private final Handler delivery = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
        // The selector is consulted each time OkHttp picks routes for a connection, so it reflects
        // ApiHelper's fields at that moment rather than at construction.
        client = new OkHttpClient.Builder().proxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!ApiHelper.isProxy) {
                    // With the proxy off, a direct connection is the only route offered.
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(ApiHelper.PROXYIP, ApiHelper.PROXYPORT)));
            }

            // Route failures are not recorded, so select keeps returning the same single route on
            // later attempts.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        }).build();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two clients.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * The request object becomes an OkHttp Request only when its own execute is called.
     */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * A failed call or a non-2xx answer reaches onError; a CustomException with the token code
     * reaches onTokenInvalid; anything else goes to onSuccess with the parsed answer.
     */
    public <T> void execute(Request request, final AbsCallback<T> callback) {
        // enqueue returns at once; both methods below run on an OkHttp worker thread, not the
        // caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Arrives with no response at all; only the exception's message, which can be
                // null, reaches onError.
                sendError(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx status is reported without parsing, e.g. a 404 with message Not Found
                // yields onError("404 Not Found"); the response is closed here because this path
                // returns before the finally below.
                if (!response.isSuccessful()) {
                    sendError(callback, response.code() + " " + response.message());
                    response.close();
                    return;
                }
                try {
                    // Parsing runs on the worker thread, so it may block while reading the body;
                    // the result is captured as final for the posted runnable.
                    final T result = callback.parseNetworkResponse(response);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (CustomException e) {
                    // Only the token error code goes to onTokenInvalid; a CustomException with any
                    // other code is reported as a plain error.
                    if (e.getErrCode() == Consts.CODE_TOKENINVALID_ERROR) {
                        delivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTokenInvalid();
                            }
                        });
                    } else {
                        sendError(callback, e.getMessage());
                    }
                } catch (Exception e) {
                    sendError(callback, e.getMessage());
                } finally {
                    // Runs whether parsing succeeded or threw, so a parse result that still needs
                    // the body stream would find it closed.
                    response.close();
                }
            }
        });
    }

    /**
     * Shared by every error path, so onError always runs on the main thread.
     */
    private <T> void sendError(final AbsCallback<T> callback, final String msg) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }
}
