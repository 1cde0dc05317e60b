/** Stand-in for the client's native library module: loads the ePad driver stand-in. */
module eclipse.client.NativeLibs {
	exports com.eclipseinc.client.external;
}
