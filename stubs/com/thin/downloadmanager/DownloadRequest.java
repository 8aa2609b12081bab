package com.thin.downloadmanager;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for thin-downloadmanager (not served; see ThinDownloadManager): one HTTP GET of a URI
 * into a file, reporting progress to its listener. A cancelled download stops at the next chunk,
 * removes the partial file and reports nothing more.
 */
public class DownloadRequest {

	public enum Priority {
		HIGH
	}

	private final Uri uri;
	private Uri destination;
	private DownloadStatusListenerV1 listener;
	private volatile boolean cancelled;

	public DownloadRequest(Uri uri) {
		this.uri = uri;
	}

	public DownloadRequest setDestinationURI(Uri destination) {
		this.destination = destination;
		return this;
	}

	public DownloadRequest setPriority(Priority priority) {
		return this;
	}

	public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
		this.listener = listener;
		return this;
	}

	public void cancel() {
		cancelled = true;
	}

	/** Runs the download on the calling thread (a thread of the ThinDownloadManager). */
	void download() {
		File file = new File(destination.getPath());
		int code = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				listener.onDownloadFailed(this, code, "HTTP " + code + " for " + uri);
				return;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				for (int n; !cancelled && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					listener.onProgress(this, total, done, total > 0 ? (int) (done * 100 / total) : 0);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			if (cancelled) {
				file.delete();
				return;
			}
			listener.onDownloadComplete(this);
		} catch (IOException e) {
			file.delete();
			listener.onDownloadFailed(this, 0, String.valueOf(e));
		}
	}
}
