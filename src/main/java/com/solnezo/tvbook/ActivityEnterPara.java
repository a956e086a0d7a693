/*
 * Builds a page-entry record with parameters for a Context. The record is code "22", the time in
 * seconds and the URL-encoded HashMapTable name of the Context's class, followed by the caller's
 * map as "&key=value" pairs. Input that is not a Context makes getContent return null.
 */
package com.solnezo.tvbook;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 进入页面时，传了参数
 *
 */
public class ActivityEnterPara {
    private String head = "22";
    private Context context;
    private boolean isCanBackContent = true;
    /**
     * Only the reference is stored, so changes made to the map before getContent runs show up in
     * the record.
     */
    private HashMap<String, String> map;

    /**
     * The map is kept only for a Context; for other objects getContent returns null.
     */
    public ActivityEnterPara(Object obj, HashMap<String, String> map) {
        if (obj instanceof Context) {
            this.context = (Context) obj;
            this.map = map;
            isCanBackContent = true;
        } else {
            isCanBackContent = false;
        }
    }

    /**
     * 得到准备发送给后台的activity操作数据
     */
    public String getContent() {
        // Each pair brings its own leading "&". With a null or empty map, the record has the same
        // shape as the parameterless "21" one.
        return isCanBackContent == true ? head + "&" + System.currentTimeMillis() / 1000 + "&"
                + Util.toURLEncoded(HashMapTable.getString(context.getClass().getName())) + getAllParaValue() : null;
    }

    /**
     * 得到所有参数的键值对
     *
     * @return 所有参数的键值对，map为空时返回空字符串
     */
    private String getAllParaValue() {
        StringBuffer stringBuffer = new StringBuffer("");
        if (map != null) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Entries whose value is null or empty are dropped, so {a=1, b=""} adds only
                // "&a=1". Pair order follows HashMap iteration order, which is not fixed.
                if (entry.getValue() != null && !entry.getValue().equals("")) {
                    stringBuffer.append("&" + Util.toURLEncoded((String) entry.getKey())).append("=")
                            .append(Util.toURLEncoded((String) entry.getValue()));
                }

            }
        }
        return stringBuffer.toString();
    }
}
