/*
 * Holds the parsed category list, read through getContent.
 */
package com.norbeto.novel.model;

import java.util.List;

/**
 * The category answer: {"content":[Type…]}.
 */
public class TypeModel {

    public List<Type> content;

    public List<Type> getContent() {
        return content;
    }
}
