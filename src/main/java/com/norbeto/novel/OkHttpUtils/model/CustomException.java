/*
 * Exception carrying a numeric error code beside its message; the one-argument constructor leaves
 * the code at 0 and errMessage null, so toString then returns null.
 */
package com.norbeto.novel.OkHttpUtils.model;

public class CustomException extends Exception{

    private static final long serialVersionUID = -5069961623271201579L;

    private int errCode = 0;
    private String errMessage;
    
    public CustomException(String errMsg){
        super(errMsg);
    }
    
    public CustomException(int errCode, String errMsg) {  
        this(errMsg);
        this.errCode = errCode;
        this.errMessage = errMsg;
    }  
    
    @Override
    public String toString() {
        return errMessage;
    }

    public int getErrCode() {
        return errCode;
    }

}
