/*
 * Mutable record of string fields named ipt_ic_id, ic_id, ic_name, ic_sort, ic_createtime and
 * es_id, plus a boolean isChoice. Every field is public, so the accessors are just one way to
 * reach them and do no checks.
 */
package com.norbeto.novel.model;

public class Type {

   public String ipt_ic_id;

    public String ic_id;
    public String ic_name;
    public String ic_sort;
    public String ic_createtime;
    public String es_id;
    /**
     * Starts false on every new instance and is linked to no string field; it changes only through
     * setChoice or direct assignment.
     */
    public boolean isChoice = false;

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public String getIc_id() {
        return ic_id;
    }

    public void setIc_id(String ic_id) {
        this.ic_id = ic_id;
    }

    public String getIpt_ic_id() {
        return ipt_ic_id;
    }

    public void setIpt_ic_id(String ipt_ic_id) {
        this.ipt_ic_id = ipt_ic_id;
    }

    public String getIc_name() {
        return ic_name;
    }

    public void setIc_name(String ic_name) {
        this.ic_name = ic_name;
    }

    public String getIc_sort() {
        return ic_sort;
    }

    public void setIc_sort(String ic_sort) {
        this.ic_sort = ic_sort;
    }

    public String getIc_createtime() {
        return ic_createtime;
    }

    public void setIc_createtime(String ic_createtime) {
        this.ic_createtime = ic_createtime;
    }

    public String getEs_id() {
        return es_id;
    }

    public void setEs_id(String es_id) {
        this.es_id = es_id;
    }
}
