// Stand-in for Play Services' ConnectionResult (no registry here serves a Play Services with LocationClient):
// only what PostPhotoActivity uses.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
