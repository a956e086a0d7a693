package com.norbeto.novel.OkHttpUtils.callback;

import okhttp3.Response;

/**
 * Parses the answer on the network thread; the other methods are called on the main thread.
 */
public abstract class AbsCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T t);

    public abstract void onError(String msg);

    public abstract void onTokenInvalid();
}
