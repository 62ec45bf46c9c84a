/*
 * OTA check flag is DEBUG OR false, so it is false whenever DEBUG is false.
 */
package com.tutk.SmartHome;

public class ReleaseConfig {
    /**
     * 是否进行OTA版本检查
     */
    public static final boolean OTA_CHECK_VERSION = BuildConfig.DEBUG || false;

    /**
     * OTA 版本检查地址
     */
    public static final String URL_OTA_VERSION_CHECK = "http://203.0.113.10/api/v?pd=KalayHome+GCT_App_Version";
}
