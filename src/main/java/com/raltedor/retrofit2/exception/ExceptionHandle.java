/*
 * Converts any throwable from a network call into a ResponseThrowable that pairs an integer error
 * code with a display message, so callers handle one exception type. handleException checks the
 * runtime class of its argument against HTTP status failures, server-defined errors, JSON or parse
 * failures, connection, host lookup, SSL handshake and timeout failures, and null dereferences,
 * and gives anything else UNKNOWN. The incoming throwable is always kept as the cause of the
 * result.
 */
package com.raltedor.retrofit2.exception;

import android.net.ParseException;

import com.alibaba.fastjson.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 异常处理
 */
public class ExceptionHandle {

	/**
	 * 对应HTTP的状态码
	 */
	private static final int UNAUTHORIZED = 401;
	/**
	 * These are the status codes the switch in handleException names, but each of them, and any
	 * other code, ends up with the same message.
	 */
	private static final int FORBIDDEN = 403;
	private static final int NOT_FOUND = 404;
	private static final int REQUEST_TIMEOUT = 408;
	private static final int INTERNAL_SERVER_ERROR = 500;
	private static final int BAD_GATEWAY = 502;
	private static final int SERVICE_UNAVAILABLE = 503;
	private static final int GATEWAY_TIMEOUT = 504;
	
	/**
	 * Turns any throwable into a ResponseThrowable that carries an ErrorCode and a display message.
	 * It never returns null. The branches are tested in order, and the first instanceof match
	 * wins.
	 */
	public static ResponseThrowable handleException(Throwable e) {
		ResponseThrowable ex;
		// HttpException here is this package's own class, built from a retrofit2 Response, and its
		// code() is the HTTP status.
		if (e instanceof HttpException) {
			HttpException httpException = (HttpException) e;
			ex = new ResponseThrowable(e, ErrorCode.HTTP_ERROR);
			switch (httpException.code()) {
				case UNAUTHORIZED:
				case FORBIDDEN:
				case NOT_FOUND:
				case REQUEST_TIMEOUT:
				case GATEWAY_TIMEOUT:
				case INTERNAL_SERVER_ERROR:
				case BAD_GATEWAY:
				case SERVICE_UNAVAILABLE:
				default:
					ex.message = "网络错误";
					break;
			}
			return ex;
		} else if (e instanceof ServerException) {
			ServerException serverException = (ServerException) e;
			// Server-defined failures keep their own code instead of an ErrorCode constant, and
			// the message joins the message field with getMessage().
			ex = new ResponseThrowable(serverException, serverException.code);
			ex.message = serverException.message + e.getMessage();
			return ex;
		} else if (e instanceof JSONException || e instanceof ParseException) {
			ex = new ResponseThrowable(e, ErrorCode.PARSE_ERROR);
			ex.message = "解析错误 >>> " + e.getMessage();
			return ex;
		} else if (e instanceof ConnectException) {
			ex = new ResponseThrowable(e, ErrorCode.NETWORK_ERROR);
			ex.message = "连接失败 >>> " + e.getMessage();
			return ex;
		} else if (e instanceof UnknownHostException) {
			ex = new ResponseThrowable(e, ErrorCode.NETWORK_ERROR);
			ex.message = "网络错误 >>> " + e.getMessage();
			return ex;
		} else if (e instanceof SSLHandshakeException) {
			ex = new ResponseThrowable(e, ErrorCode.SSL_ERROR);
			ex.message = "证书验证失败 >>> " + e.getMessage();
			return ex;
		} else if (e instanceof ConnectTimeoutException) {
			ex = new ResponseThrowable(e, ErrorCode.TIMEOUT_ERROR);
			ex.message = "请求超时 >>> " + e.getMessage();
			return ex;
		} else if(e instanceof SocketTimeoutException){
			ex = new ResponseThrowable(e, ErrorCode.TIMEOUT_ERROR);
			ex.message = "服务器响应超时 >>> " + e.getMessage();
			return ex;
		} else if(e instanceof NullPointerException){
			ex = new ResponseThrowable(e, ErrorCode.UNKNOWN);
			ex.message = "NullPointerException >>> " + e.getMessage();
			return ex;
		} else {
			ex = new ResponseThrowable(e, ErrorCode.UNKNOWN);
			ex.message = "未知错误 >>> " + e.getMessage();
			return ex;
		}
	}

	/**
	 * 约定异常(服务器异常)
	 */
	private class ServerException extends RuntimeException {
		/**
		 * 错误码
		 */
		public int code;
		/**
		 * 错误信息
		 */
		String message;
	}

	/**
	 * This is the only result type of handleException; code and message are public and mutable,
	 * and message stays null until the caller assigns it.
	 */
	public static class ResponseThrowable extends Exception {
		/**
		 * 错误码
		 */
		public int code;
		/**
		 * 错误信息
		 */
		public String message;
	
		/**
		 * Passing the throwable to super keeps it as the cause, so getMessage() returns the
		 * cause's toString(), not the message field.
		 */
		public ResponseThrowable(Throwable throwable, int code) {
			super(throwable);
			this.code = code;
		}
	}
	
	/**
	 * 约定异常(自定义错误码)
	 */
	public class ErrorCode {
		/** 未知错误 */
		public static final int UNKNOWN = 1000;
		/** 解析错误 */
		static final int PARSE_ERROR = 1001;
		/** 网络错误 */
		static final int NETWORK_ERROR = 1002;
		/** 协议出错 */
		static final int HTTP_ERROR = 1003;

		/** 证书出错 */
		static final int SSL_ERROR = 1005;
	
		/** 连接超时 */
		static final int TIMEOUT_ERROR = 1006;
	}

}
