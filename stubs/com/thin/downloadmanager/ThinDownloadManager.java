package com.thin.downloadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for thin-downloadmanager (not served here), with the members the app calls: a pool of
 * threads that runs the added DownloadRequests, each an HTTP GET into a file.
 */
public class ThinDownloadManager {
	private final ExecutorService pool;

	public ThinDownloadManager(int threadCount) {
		pool = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "thin-download");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void add(final DownloadRequest request) {
		pool.execute(new Runnable() {
			public void run() {
				request.download();
			}
		});
	}

	/** Stops the pool: downloads not yet started are dropped, running ones are interrupted. */
	public void release() {
		pool.shutdownNow();
	}
}
