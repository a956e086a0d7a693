package com.norbeto.novel.OkHttpUtils.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put.
 */
public class RequestParams {

    public final Map<String, String> urlParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParams.put(key, value);
    }
}
