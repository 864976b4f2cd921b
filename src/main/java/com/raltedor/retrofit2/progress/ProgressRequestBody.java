/*
 * Wraps another request body so that each chunk OkHttp writes is counted and reported to a
 * ProgressListener, while length and media type come straight from the wrapped body. The listener
 * receives the bytes written so far, the total and a done flag.
 */
package com.raltedor.retrofit2.progress;

import com.raltedor.retrofit2.transfer.progress2.ProgressListener;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 上传进度监听
 */
public final class ProgressRequestBody extends RequestBody {
	
	private RequestBody requestBody;
	
	private ProgressListener listener;
	
	private BufferedSink bufferedSink;
	
	/**
	 * 封装上传文件
	 */
	public ProgressRequestBody(File file, ProgressListener listener){
		// Files are sent with the generic multipart/form-data media type.
		this.requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		this.listener = listener;
	}
	
	/**
	 * 封装用户请求参数、图片等
	 */
	public ProgressRequestBody(RequestBody requestBody, ProgressListener listener){
		this.requestBody = requestBody;
		this.listener = listener;
	}
	
	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}
	
	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Each write goes to the sink it is given: a body may be written more than once.
		bufferedSink = Okio.buffer(wrapSink(sink));
		requestBody.writeTo(bufferedSink);
		// Flushing pushes bytes still held in the buffer through the counting sink, so the last
		// progress call is made before writeTo returns.
		bufferedSink.flush();
    }

	private Sink wrapSink(Sink sink){
		return new ForwardingSink(sink){
			long written = 0;
			long total = 0;
			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				if(total == 0){
					total = contentLength();
				}
				written += byteCount;
				//listener执行的线程无法保证是UI线程
				if(listener!=null){
					// Done is true only when the count reaches the length: a 2048-byte body
					// written as 1024 + 1024 reports (1024, 2048, false), then (2048, 2048, true).
					listener.onProgress(written, total, written == total);
				}
			}
		};
	}
	
	
}
