/*
 * Serializable book entry as the service lists it, with display fields and two category ids. Only
 * some fields have setters; author, desc, ic_id and cateId can be changed only through the public
 * fields.
 */
package com.norbeto.novel.model;

import java.io.Serializable;

/**
 * A book as the service lists it; url holds the book id.
 */
public class Goods implements Serializable {

    public String url;
    public String name;
    public String author;
    public String desc;
    public String cover;
    /**
     * Raw text; no values are checked here.
     */
    public String paytype;
    public String progress;
    /**
     * Stored separately from cateId; nothing here relates the two.
     */
    public String ic_id;
    public String cateId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getIc_id() {
        return ic_id;
    }

    public String getCateId() {
        return cateId;
    }
}
