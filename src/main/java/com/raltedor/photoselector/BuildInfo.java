/*
 * Compile-time constants for this build: a release build with no flavor, debug off, and version
 * code 127 named 1.2.7.
 */
package com.raltedor.photoselector;

public final class BuildInfo {
	
	public static final boolean debug = false;
	
	public static final String packageName = "com.raltedor.photoselector";
	
	public static final String buildType = "release";
	
	public static final String flavor = "";
	
	public static final int versionCode = 127;
	
	public static final String versionName = "1.2.7";
	
}
