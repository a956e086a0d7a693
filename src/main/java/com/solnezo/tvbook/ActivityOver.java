/*
 * Builds a page-close record for a Context: code "23", the current time in whole seconds and the
 * URL-encoded HashMapTable name of its class, separated by "&". getContent returns null when the
 * constructor received anything else.
 */
package com.solnezo.tvbook;

import android.content.Context;

/**
 * 关闭页面
 *
 */
public class ActivityOver {
    private String head = "23";
    private Context context;
    private boolean isCanBackContent = true;

    public ActivityOver(Object object) {
        if (object instanceof Context) {
            this.context = (Context) object;
            isCanBackContent = true;
        } else {
            isCanBackContent = false;
        }
    }

    public String getContent() {
        return isCanBackContent == true
                ? head + "&" + System.currentTimeMillis() / 1000 + "&"
                + Util.toURLEncoded(HashMapTable.getString(context.getClass().getName())) : null;
    }
}
