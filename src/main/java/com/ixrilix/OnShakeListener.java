package com.ixrilix;

/**
 * 摇一摇监听器
 */
public interface OnShakeListener
{

}
