/*
 * Builds a page-entry record for a Context. The record is "21", the current Unix time in seconds,
 * and the URL-encoded value that HashMapTable.getString gives for the Context's class name, joined
 * by "&". Input that is not a Context makes getContent return null.
 */
package com.solnezo.tvbook;

import android.content.Context;

/**
 * 进入页面，且不带参数
 *
 */
public class ActivityEnterNullPara {
    private String head = "21";
    private Context context;
    private boolean isCanBackContent = true;

    /**
     * Only a Context produces a record; anything else makes getContent return null.
     */
    public ActivityEnterNullPara(Object object) {
        if (object instanceof Context) {
            this.context = (Context) object;
            isCanBackContent = true;
        } else {
            isCanBackContent = false;
        }
    }

    /**
     * 用于得到21+行为发生的时间+页面名称
     */
    public String getContent() {
        return isCanBackContent == true ? head + "&" + System.currentTimeMillis() / 1000 + "&"
                + Util.toURLEncoded(HashMapTable.getString(context.getClass().getName())) : null;
    }
}
