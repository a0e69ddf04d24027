/*
 * Callback that LogUtil invokes after its log text is added to or cleared.
 */
package com.ixrilix;

public interface LogUtilChangeListener {
	public void onChanged();
}
