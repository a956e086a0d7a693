/*
 * Serializable record of a shelved book. It holds the book's id, the ids of its chapters, the
 * chapter index to resume at, and the cover, name, pay type and progress shown for it. All fields
 * are public and the accessors add no checks, so the fields and the getters and setters are
 * interchangeable.
 */
package com.norbeto.novel.model;

import java.io.Serializable;
import java.util.List;

/**
 * A book on the shelf with its chapter ids and the index of the chapter to resume at.
 */
public class CollectionItem implements Serializable {

    public String bookid;
    public List<String> chapterids;
    /**
     * Kept as text and not checked against chapterids here.
     */
    public String index;
    public String cover;
    public String name;
    public String payType;
    /**
     * Free text; nothing here parses or bounds it.
     */
    public String progress;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public List<String> getChapterids() {
        return chapterids;
    }

    public void setChapterids(List<String> chapterids) {
        this.chapterids = chapterids;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
