/*
 * Decides whether a server-reported version string calls for an update by comparing its digits
 * with the installed package's version code, and returns that code as a string, passing any lookup
 * failure to the caller.
 */
package com.zenlefen.car.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {

	public static boolean isUpdateRequired(Context context, String serverVersion){

        // Dots are removed and the rest is parsed as a number: "1.2.3" becomes 123, so the check
        // is 123 > versionCode.
        String serverVersionDigits = serverVersion.replace(".", "");

        // If reading the package info fails, the comparison uses 1.
        int versionCode = 1;
        try {
            versionCode = getVersionCode(context);
        } catch (Exception e){
        }

		return Float.valueOf(serverVersionDigits) > versionCode;
	}

	private static int getVersionCode(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 1);
		return packInfo.versionCode;
	}

	public static String getVersionCodeString(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 1);
		return String.valueOf(packInfo.versionCode);
	}

}
