// Stand-in for Google Play services, which can't be had here: the services answer available
// unless a test sets another status.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int status = ConnectionResult.SUCCESS;

	/**
	 * Ignores the context; the real call checks the device's installed Play services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}
}
