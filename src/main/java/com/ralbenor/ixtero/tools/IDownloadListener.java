/*
 * Callbacks for the start of a download, its integer progress and its integer-coded finish result.
 */
package com.ralbenor.ixtero.tools;

public interface IDownloadListener {
	public void onPreDownload();
	public void onProgressUpdate(int progress);
	public void onFinishDownload(int result);
}
