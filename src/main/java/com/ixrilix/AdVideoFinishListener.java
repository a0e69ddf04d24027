package com.ixrilix;

import android.content.Context;

/**
 * @name AdVideoFinishListener
 * @description Video finish EventListener notify invoker that the AdEngine
 *              tell it's time to finish ad
 */
public interface AdVideoFinishListener {
	/**
	 * 视频广告结束时回调
	 * 
	 * @param context 当前上下文
	 * @param VideoFinish 视频视图
	 */
	public void finished(Context context, Object VideoFinish);
}
