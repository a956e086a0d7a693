package com.norbeto.novel.model;

/**
 * One chapter's title and text.
 */
public class Content {

    public String title;
    public String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
