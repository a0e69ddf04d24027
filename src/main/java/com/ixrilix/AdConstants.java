/*
 * Shared storage paths and network settings for the ad code. The directory paths are built once,
 * when the class loads, from the SD card path that Utils reports.
 */
package com.ixrilix;

public final class AdConstants
{
    public static final String videoDir = Utils.getSDPath() + "/ad/video", 
                               fullscreenImgDir = Utils.getSDPath() + "/ad/fsImg",
                               shfsImgDir = Utils.getSDPath() + "/ad/shfsImg",
                               bannerImgDir = Utils.getSDPath() + "/ad/bnImg",
                               debugConfigPath = Utils.getSDPath() + "/ixrilix_debug.cfg";
    
    /**
     * Not final, so code elsewhere can point requests at another server while the app runs.
     */
    public static String serverUrl = "http://192.168.27.232:7004/a.htm"; // 广告服务器地址
    public static String debugLbsUrl = "http://192.168.27.232:7004/lbs.htm"; // debug mode LBS server
    public static int timeoutSeconds = 15;
}
