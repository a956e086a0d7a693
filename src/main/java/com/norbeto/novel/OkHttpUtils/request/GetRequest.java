/*
 * Builds a GET whose URL is the given address with each parameter appended as a query pair in
 * insertion order, then sends it through the shared OkHttpUtils client.
 */
package com.norbeto.novel.OkHttpUtils.request;

import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.AbsCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET with the parameters in the query string.
 */
public class GetRequest {

    private final String url;
    private RequestParams params = new RequestParams();

    public GetRequest(String url) {
        this.url = url;
    }

    /**
     * Replaces rather than merges; the same RequestParams object is kept, so puts made to it
     * before execute still take effect.
     */
    public GetRequest params(RequestParams params) {
        this.params = params;
        return this;
    }

    public <T> void execute(AbsCallback<T> callback) {
        // HttpUrl.get throws for a malformed or non-http(s) address before anything is queued;
        // query pairs already in the URL are kept, e.g. ?a=1 plus b=2 gives ?a=1&b=2.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        OkHttpUtils.getInstance().execute(new Request.Builder().url(builder.build()).build(), callback);
    }
}
