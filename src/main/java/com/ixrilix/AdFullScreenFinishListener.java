package com.ixrilix;

import android.content.Context;

/**
 * @name AdFullScreenFinishListener
 * @description Full Screen finish EventListener notify invoker that the AdEngine
 *              tell it's time to finish ad
 */
public interface AdFullScreenFinishListener {
	/**
	 * 全屏广告结束时回调
	 * 
	 * @param context 当前上下文
	 * @param FullScreenView 对应的全屏广告视图
	 */
	public void finished(Context context, Object FullScreenView);
}
