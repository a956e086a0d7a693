/*
 * Builds a form-encoded POST from the parameters in insertion order and sends it through the
 * shared OkHttpUtils client.
 */
package com.norbeto.novel.OkHttpUtils.request;

import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.AbsCallback;
import com.norbeto.novel.OkHttpUtils.model.RequestParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST with the parameters as form fields.
 */
public class PostRequest {

    private final String url;
    private RequestParams params = new RequestParams();

    public PostRequest(String url) {
        this.url = url;
    }

    /**
     * Replaces rather than merges; the same RequestParams object is kept, so later puts made
     * before execute still count.
     */
    public PostRequest params(RequestParams params) {
        this.params = params;
        return this;
    }

    public <T> void execute(AbsCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            // A null value is sent as an empty field, so name=null goes out as name= and the key
            // is still present.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // Request.Builder.url parses the string and throws on an invalid address before the call
        // is queued.
        OkHttpUtils.getInstance().execute(new Request.Builder().url(url).post(body.build()).build(), callback);
    }
}
