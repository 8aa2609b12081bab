package com.ralbenor.ixtero.utils;

/**
 * 监听进度状态变化的接口
 */
public interface IProgressListener {
	/**
	 * 当进度发生改变时调用
	 */
	void onProgressChanged(int progress);

}
