/*
 * Holds screen width and height, both 0 until set; the package-private fields are also reachable
 * directly within com.nn.entity.
 */
package com.nn.entity;

public class ScreenSize {
	int screenWidth = 0 ;
	int screenHeight = 0 ;
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
