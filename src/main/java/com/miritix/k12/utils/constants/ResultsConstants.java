package com.miritix.k12.utils.constants;

/**
 * 意图跳转页面时定义的常量
 */
public class ResultsConstants {

    /**
     * 本App文件存储路径
     */
    public final static String APP_FOLDER = "CN_UNIVS";
    /**
     * 本App缓存文件存储路径
     */
    public final static String APP_CACH_DATA_FOLDER = "CACH_UNIVS";

    /**
     * 传递bundle的key值
     */
    public static final class BundleKey {
        /** pagetag页码 ID */
        public static final String PAGE_TAG_ID = "PAGE_TAG_ID";
        /** 专项排行榜列表 */
        public static final String SPECIAL_LIST = "SPECIAL_LIST";
    }

}
