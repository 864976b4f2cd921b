/*
 * Hostname verifier whose verify returns false for every hostname and session, so every check
 * fails.
 */
package com.raltedor.retrofit2.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String s, SSLSession sslSession) {
		return false;
	}
}
