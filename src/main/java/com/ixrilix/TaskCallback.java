/*
 * Receives the object a task produced, which may be null.
 */
package com.ixrilix;

public interface TaskCallback {
	/** 接收任务的执行结果 */
	void onResult(Object result);
}
