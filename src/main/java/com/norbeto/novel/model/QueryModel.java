package com.norbeto.novel.model;

import java.io.Serializable;

/**
 * The pay status answer: {"content":{"resultCode":…,"resultData":[…]}}.
 */
public class QueryModel implements Serializable {

    public QueryValue content;

    public QueryValue getContent() {
        return content;
    }

    public void setContent(QueryValue content) {
        this.content = content;
    }

    /**
     * True only when the answer has a content with result code 200.
     */
    public boolean isPaid() {
        return content != null && content.getResultCode() == 200;
    }
}
