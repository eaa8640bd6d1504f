/*
 * Queries the package manager for device facts: whether a specific app answers a plain text
 * intent, and this app's own version name.
 */
package org.veltevo.veltevo2.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class UserUtils {
	
	public static boolean isFacebookInstalled(Context context) {
		boolean installed = false;
		Intent facebookIntent = new Intent();

		facebookIntent.setType("text/plain");

		PackageManager packManager = context.getPackageManager();
		// The intent has a type but no action; the app counts as installed only if some matching
		// activity belongs to the package named below.
		List<ResolveInfo> list = packManager.queryIntentActivities(
				facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : list) {
			String p = resolveInfo.activityInfo.packageName;

			if ("com.facebook.katana".equals(p)) {
				installed = true;
				break;
			}
		}

		return installed;
	}

	public static String getBuildNumber(Context context) {
		String versionName = null;
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			//Should never happen
		}
		
		// Null when the lookup fails or no version name is set.
		return versionName;
	}
}
