/*
 * Serializable response holder with a string result code, a message and a list of VersionInfo
 * release entries; every value is a string, so callers must parse numeric ones such as
 * releaseVersion.
 */
package com.norbeto.novel.model;

import java.io.Serializable;
import java.util.List;

public class VersionModel implements Serializable
{
    public String resultCode;
    public String msg;

    public List<VersionInfo> content;

    /**
     * Non-static inner class, so each VersionInfo holds its VersionModel, and serializing one also
     * writes that outer object.
     */
    public  class VersionInfo implements Serializable
    {
        public String channelId;
        public String channelName;
        public String releaseId; //发布ID
        public String releaseName; //发布名称
        public String releaseVersion; //发布版本号
        public String releaseType; //发布类型
        public String releaseDate; //发布日期
        public String channelCode; //渠道编号
        public String url; //新版本下载地址
        public String appDescript;
        public String appFilename;
        public String appTarget;
        public String updateDesc;//版本更新说明
    }
}
