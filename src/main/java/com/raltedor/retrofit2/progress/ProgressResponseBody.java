/*
 * Wraps a response body so that reads from its source are counted and reported to a
 * ProgressListener, while length and media type are passed through unchanged.
 */
package com.raltedor.retrofit2.progress;

import com.raltedor.retrofit2.transfer.progress2.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 *
 * 下载进度监听
 */
public final class ProgressResponseBody extends ResponseBody {
	
	private ResponseBody responseBody;
	private ProgressListener listener;
	private BufferedSource bufferedSource;
	
	public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener){
		this.responseBody = responseBody;
		this.listener = listener;
	}
	
	@Override
	public BufferedSource source() {
		// The wrapped source is built once and reused, so every reader shares one byte count.
		if(bufferedSource == null){
			bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
		}
		return bufferedSource;
	}

	@Override
	public long contentLength() {
		return responseBody.contentLength();
	}

	@Override
	public MediaType contentType() {
		return responseBody.contentType();
	}
	
	private Source wrapSource(Source source){
		return new ForwardingSource(source){
			long bytesRead = 0L;
			
			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long bytes = super.read(sink, byteCount);
				// read returns -1 at end of stream, and that value is not added, so the count
				// stays at the bytes actually read.
				bytesRead += bytes != -1 ? bytes : 0;
				if(listener!=null){
					// Done is true only on the read that hits end of stream; for example, reads of
					// 500, 300 and -1 report 500, 800, then 800 with done set.
					listener.onProgress(bytesRead, responseBody.contentLength(), bytes == -1);
				}
				return bytes;
			}
		};
	}
	
}
