/*
 * Error codes that BeanCallBack attaches to CustomException for server status replies.
 */
package com.norbeto.novel.OkHttpUtils.model;

public class Consts {

    public static final int CODE_SERVER_ERROR = 400;//服务器繁忙
    public static final int CODE_TOKENINVALID_ERROR = 500;
    
}
