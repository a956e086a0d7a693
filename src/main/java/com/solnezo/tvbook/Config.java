/*
 * Static defaults read by BasicInfor: the SDK version field and the fallback channel code.
 */
package com.solnezo.tvbook;

/**
 * 配置类
 *
 */
public class Config {
    public static String versionCode = "1.1";
    public static String channelCode = "10001";
}
