/*
 * Builds the request addresses the app calls. Most methods put an endpoint name into one of three
 * templates, which are fixed when the class loads from the host, port and path switches below. The
 * remaining methods return fixed addresses or append ids by plain string joining.
 */
package com.norbeto.novel.net;

public class ApiHelper {

   public static boolean isProxy = false;

    public static String PROXYIP = "203.0.113.1";
    public static int  PROXYPORT = 8080;

    /**
     * isDebug and isFree are read only by the static initializers below, so changing them at run
     * time does not change URL, CODE_URL or CHECKVERSION once the class has loaded.
     */
    private static boolean isDebug = false;
    private static boolean isFree = false;
    private static String IP = "203.0.113.2";
    private static String PORT = "8086";

    private static String DEBUG_IP = "203.0.113.3";
    private static String DEBUG_PORT = "9080";

    private static String HOSTNAME_FREE = "iptvservicefree";
    private static String HOSTNAME = "iptvservice";
    private static String URL = "http://"+(isDebug ?DEBUG_IP:IP)+":"+(isDebug ? DEBUG_PORT : PORT)+"/"+(isFree ? HOSTNAME_FREE :HOSTNAME)+"/service/%s";
    private static String CODE_URL = "http://"+(isDebug ?DEBUG_IP:IP)+":"+(isDebug ? DEBUG_PORT : PORT)+"/"+(isFree? HOSTNAME_FREE :HOSTNAME)+"/pay/%s";
    private static String CHECKVERSION = "http://"+(isDebug ?DEBUG_IP:IP)+":"+(isDebug ? DEBUG_PORT : PORT)+"/"+(isFree? HOSTNAME_FREE :HOSTNAME)+"/release/getAppReleaseInfo?channelCode=%s&spId=%s";
    /**
     * Uses the debug host and port whatever isDebug holds.
     */
    private static String CODE_URL_f = "http://"+DEBUG_IP+":"+DEBUG_PORT+"/"+(isFree ? HOSTNAME_FREE :HOSTNAME)+"/pay/%s";

    public static String getType() {
        return String.format(URL, "queryActivityShopGoodsCategory.ac");
    }

    public static String getRecommend() {
        String url = String.format(URL, "getPromotionNovelByEsIdAndPageNum.ac");
        return url;
    }

    public static String getGoods() {
        return String.format(URL, "getNovelByIcIdAndSpIdAndPaytype.ac");
    }

    /**
     * Gives the same address as getChapters; bookid is appended without URL encoding, so reserved
     * characters pass through as they are.
     */
    public static String getDetailInfo(String bookid)
    {
        return "http://mobile.reader-store.example/reader/index.php/Index/getChapter?bookId="+bookid;
    }

    public static String getChapters(String bookid) {
        return  "http://mobile.reader-store.example/reader/index.php/Index/getChapter?bookId="+bookid;
    }

    public static String getContent(String bookid,String chapterid)
    {
        // volumeId is fixed at 1, so only the chapter id varies between calls for one book.
        String url = "http://mobile.reader-store.example/reader/index.php/Index/getBook?bookId="+bookid+"&volumeId=1"+"&chapterId="+chapterid;
        return url;
    }


    public static String getCode() {
        return String.format(CODE_URL, "getPayZXingCode2.ac");
    }

    public static String query() {
        return String.format(CODE_URL, "getUserGoodsMap.ac");
    }


    /**
     * These two endpoint names carry no .ac suffix, unlike the other service paths.
     */
    public static String ChapterRecommend() {
        return String.format(URL, "getRecommendedNovel");
    }

    public static String submitInfo() {
        return String.format(URL, "saveAccessRecord");
    }

    /**
     * Fills channel and spid in order; for example checkVersion("abc", 9) ends with
     * getAppReleaseInfo?channelCode=abc&spId=9.
     */
    public static String checkVersion(String channel,int spid)
    {
        return String.format(CHECKVERSION,channel,spid);
    }

    public static String huidiao_url()
    {
        return  "http://mobile.reader-store.example/callback.html";
    }

    public  static String query_dangbei()
    {
        return  "https://pay.dangbei.com/openapi/getOrderStatus.php";
    }

}
