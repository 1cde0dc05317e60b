package com.intuit.dms.jpos.signature.epad.comapi;

/**
 * Thrown by the native ePad methods when the driver reports an error.
 */
public class COMException extends Exception {
	/**
	 * Carries only the driver's message, with no cause or error code.
	 */
	public COMException(String message) {
		super(message);
	}
}
