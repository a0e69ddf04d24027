package com.nn;

public enum AdOnPlatform
{
	/** 台湾平台 */
	TW,
	
	/** 中国平台 */
	CN
}
