// Stand-in for Play Services' GooglePlayServicesUtil: this host always has the services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always returns SUCCESS and ignores the context, unlike Play Services, which checks the
		// installed services and can report them missing.
		return ConnectionResult.SUCCESS;
	}
}
