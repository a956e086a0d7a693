/*
 * Plain holder for a result code, a transaction id, a message and a timestamp, reached only
 * through getters and setters over private fields.
 */
package com.norbeto.novel.model;

public class Yue_order_result
{

    private int RESULT;
    /**
     * Held as an int, so an id above 2147483647 cannot be stored here, while TIMESTAMP uses long.
     */
    private int TRANSACTIONID;
    private String MESSAGE;
    private long TIMESTAMP;

    public int getRESULT() {
        return RESULT;
    }

    public void setRESULT(int RESULT) {
        this.RESULT = RESULT;
    }

    public int getTRANSACTIONID() {
        return TRANSACTIONID;
    }

    public void setTRANSACTIONID(int TRANSACTIONID) {
        this.TRANSACTIONID = TRANSACTIONID;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public long getTIMESTAMP() {
        return TIMESTAMP;
    }

    public void setTIMESTAMP(long TIMESTAMP) {
        this.TIMESTAMP = TIMESTAMP;
    }
}
