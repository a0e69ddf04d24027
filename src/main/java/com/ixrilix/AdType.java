package com.ixrilix;

public enum AdType
{
	EAdTXT, 	// 文字广告
	EAdJPG, 	// JPG广告
	EAdPNG, 	// PNG广告
	EAdGIF, 	// GIF广告
	EAdNONE,	// 无广告
	EAdHTML5,   // HTML5广告
	/**
	 * Reordering constants changes the ordinal() of every later one.
	 */
	EAdIHTML5;
}
