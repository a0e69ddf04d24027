/*
 * Declares a single execute method whose returned object is the task's result.
 */
package com.ixrilix;

public interface BackgroundTask {

	/** 泛型的执行体 */
	Object execute();
}
