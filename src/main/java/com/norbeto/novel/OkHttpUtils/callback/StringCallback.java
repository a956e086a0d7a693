package com.norbeto.novel.OkHttpUtils.callback;

import okhttp3.Response;

/**
 * Hands on the answer's body as text.
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
