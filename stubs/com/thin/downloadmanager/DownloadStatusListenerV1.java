package com.thin.downloadmanager;

/**
 * Stand-in for thin-downloadmanager (not served; see ThinDownloadManager): what a download
 * reports to its caller. The calls come on the download's own thread.
 */
public interface DownloadStatusListenerV1 {
	void onDownloadComplete(DownloadRequest downloadRequest);

	/** errorCode: the HTTP status, or 0 when the connection or the file failed. */
	void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

	/** totalBytes is -1 when the server does not say; progress is the percentage done. */
	void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
