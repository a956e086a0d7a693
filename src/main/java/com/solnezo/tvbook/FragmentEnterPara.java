/*
 * Builds a fragment-entry record with parameters for a Fragment. It holds code "32", the time in
 * seconds, and the URL-encoded HashMapTable names of the fragment and its host activity, then the
 * caller's map as "&key=value" pairs. A non-Fragment object makes getContent return null, and its
 * map is never stored.
 */
package com.solnezo.tvbook;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 到fragment 带参数的操作
 *
 */
public class FragmentEnterPara {
    private String head = "32";
    private boolean isCanBackContent = true;
    private Fragment fragment;
    private HashMap<String, String> map;

    public FragmentEnterPara(Object obj, HashMap<String, String> map) {
        if (obj instanceof Fragment) {
            this.fragment = (Fragment) obj;
            this.map = map;
            isCanBackContent = true;
        } else {
            isCanBackContent = false;
        }
    }

    public String getContent() {
        if (isCanBackContent) {
            String time = System.currentTimeMillis() / 1000 + "";
            //得到fragment名称
            String fragmentName = fragment.getClass().getName();
            //得到activity名称
            String activityName = fragment.getActivity().getClass().getName();
            // Example: fragment F in activity A with map {id=7} gives "32&<time>&" plus encoded
            // lookup(F), "&", encoded lookup(A), then "&id=7". An empty or null map adds nothing.
            return head + "&" + time + "&"
                    + Util.toURLEncoded(HashMapTable.getString(fragmentName))
                    + "&" + Util.toURLEncoded(HashMapTable.getString(activityName))
                    + getAllParaValue();
        } else {
            return null;
        }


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
                // Null or empty values are left out. The remaining pairs follow HashMap iteration
                // order, so their sequence is not fixed.
                if (entry.getValue() != null && !entry.getValue().equals("")) {
                    stringBuffer.append("&" + Util.toURLEncoded((String) entry.getKey())).append("=")
                            .append(Util.toURLEncoded((String) entry.getValue()));
                }
            }
        }
        return stringBuffer.toString();
    }
}
