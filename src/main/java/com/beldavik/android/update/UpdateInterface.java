/*
 * Callback with one method, to be called when an update has finished.
 */
package com.beldavik.android.update;

public interface UpdateInterface {
	//更新完成回调
	public void updateFinish();
}
