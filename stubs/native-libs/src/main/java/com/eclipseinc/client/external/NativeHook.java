/*
 * Stand-in for the client's native library hook, which is not served: both initializers load the
 * ePad driver stand-in (libepaddriver, built from stubs/native-libs/src/main/c) from
 * java.library.path. A failed load throws UnsatisfiedLinkError.
 */
package com.eclipseinc.client.external;

public class NativeHook {
	private static final String EPAD_DRIVER = "epaddriver";

	public static void initializeIDMSEpadDiscoveryNative() {
		System.loadLibrary(EPAD_DRIVER);
	}

	public static void initializeIDMSePadComNative() {
		System.loadLibrary(EPAD_DRIVER);
	}
}
