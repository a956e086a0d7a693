/*
 * Serializable result holder made of an int resultCode and a list of item entries, each carrying
 * five string fields about an order. The accessors only store and return references, with no
 * copying or checks, so resultData may be null or empty and changes to a returned list show in the
 * model.
 */
package com.norbeto.novel.model;

import java.io.Serializable;
import java.util.List;

public class QueryValue implements Serializable {

    public int resultCode;
    public List<item> resultData;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<item> getResultData() {
        return resultData;
    }

    public void setResultData(List<item> resultData) {
        this.resultData = resultData;
    }

    /**
     * Non-static inner class, so each item is bound to an enclosing QueryValue; building one by
     * hand needs outer.new item(), and serializing an item also writes that outer object.
     */
    public class item implements Serializable{

        public String order_id;
        public String user_itvaccount;
        public String user_code;
        public String order_code;
        public String order_state;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getUser_itvaccount() {
            return user_itvaccount;
        }

        public void setUser_itvaccount(String user_itvaccount) {
            this.user_itvaccount = user_itvaccount;
        }

        public String getUser_code() {
            return user_code;
        }

        public void setUser_code(String user_code) {
            this.user_code = user_code;
        }

        public String getOrder_code() {
            return order_code;
        }

        public void setOrder_code(String order_code) {
            this.order_code = order_code;
        }

        public String getOrder_state() {
            return order_state;
        }

        public void setOrder_state(String order_state) {
            this.order_state = order_state;
        }
    }
}
