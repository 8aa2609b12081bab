/*
 * Streams a multipart entity through a counting wrapper that reports the running total of bytes
 * written to a listener after every write.
 */
package com.ralbenor.ixtero.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 上传时统计已写出的字节数并通知监听器
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A fresh counter per writeTo call, so a second write of the entity starts again from
		// zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overridden so a block counts as len bytes in one call instead of
			// FilterOutputStream's default byte-by-byte loop; the listener receives the cumulative
			// total, e.g. writes of 4096 and 100 bytes report 4096 then 4196.
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
