/*
 * Compile-time library constants: the version string reported by AdView and sent with POI
 * requests, plus debug and beta switches.
 */
package com.nn;

/**
 * @category 庫內使用的設定
 */
public final class AppConfig {

    public final static String vponTel = "15555550100";
    public final static boolean DEBUG = false;
	public final static String SDKVERSION = "3.2.5";
	
	// beta switch

	private final static boolean BETA = false;

	public static final boolean isBeta() {
		
		return BETA;
	}

}
