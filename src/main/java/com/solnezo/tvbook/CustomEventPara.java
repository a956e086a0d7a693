/*
 * Builds a custom-event record "52" in the same layout as the parameterless one, followed by the
 * map's "&key=value" pairs. The constructor resolves a Context from a Context, a Fragment or a
 * View. With any other object, getContent treats it as a String array of one or two page names.
 * The map is stored as given and read only when getContent runs.
 */
package com.solnezo.tvbook;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义操作，带参数的
 *
 */
public class CustomEventPara {
    private String head = "52";
    private Context context;
    private Object object;
    private String eventId = "";
    private HashMap<String, String> map;

    public CustomEventPara(Object obj, String eventId, HashMap<String, String> map) {
        object = obj;
        if (object instanceof Context) {
            this.context = (Context) object;
        } else if (object instanceof Fragment) {
            this.context = ((Fragment) object).getActivity();
        } else if (object instanceof View) {
            this.context = ((View) object).getContext();
        }
        this.eventId = eventId;
        this.map = map;
    }

    public String getContent() {
        String string = "";
        if (context != null) {
            String activityName = context.getClass().getName();
            // The doubled "&" leaves the first page slot empty, so the activity name takes the
            // position that a second array name takes below. Here the name is URL-encoded.
            string = head + "&" + System.currentTimeMillis() / 1000 + "&"
                    + Util.toURLEncoded(eventId)
                    + "&" + "&" + Util.toURLEncoded(HashMapTable.getString(activityName)) + getAllParaValue();
        } else {
            String[] names = ((String[]) object);

            // Example: names {"A","B"} with map {k=v} gives "52&<time>&<event>&" plus lookup(A),
            // "&", lookup(B), then "&k=v". Elements after the second are ignored.
            string = head + "&" + System.currentTimeMillis() / 1000 + "&"
                    + Util.toURLEncoded(eventId)
                    + "&" + (names.length == 1
                    ? ("&" + HashMapTable.getString(names[0])) : (HashMapTable.getString(names[0]) + "&"
                    + HashMapTable.getString(names[1]))) + getAllParaValue();
        }

        return string;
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
                // Null or empty values are skipped. The remaining pairs follow HashMap iteration
                // order, which callers cannot rely on.
                if (entry.getValue() != null && !entry.getValue().equals("")) {
                    stringBuffer.append("&" + Util.toURLEncoded((String) entry.getKey())).append("=")
                            .append(Util.toURLEncoded((String) entry.getValue()));
                }
            }
        }
        return stringBuffer.toString();
    }
}
