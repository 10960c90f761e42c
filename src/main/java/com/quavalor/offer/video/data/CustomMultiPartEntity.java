/*
 * Wraps the output stream while the multipart body is written, counting the bytes that pass
 * through and reporting the running total to the listener after each write.
 */
package com.quavalor.offer.video.data;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart body that reports how many of its bytes have been written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {
	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// Each writeTo call makes a new wrapper, so the count starts again at 0.
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Bulk writes go straight to the wrapped stream; FilterOutputStream's own version
				// would split them into single-byte writes.
				out.write(b, off, len);
				transferred += len;
				// The listener gets the running total, not the chunk size: writes of 4096 and then
				// 100 bytes report 4096 and then 4196.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}
}
