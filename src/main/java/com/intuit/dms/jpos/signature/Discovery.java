package com.intuit.dms.jpos.signature;

import com.intuit.dms.jpos.signature.epad.comapi.EpadDiscovery;

import jpos.JposException;

/**
 * Static entry point over the epad discovery; callers ask here rather than depending on the epad
 * package directly.
 */
public abstract class Discovery
{
	
	/**
	 * This method tests to see if there is a supported signature device attached. 
	 *
	 * @return true if there is a supported signature device attached, false 
	 * otherwise
	 * @throws JposException might happen while initializing connection to the device.
	 */
	public final static boolean isSignatureDeviceAttached() throws JposException
	{
		return EpadDiscovery.isSignatureDeviceAttached();
	}
	
	/**
	 * Returns the id of the attached signature device, which is used by the
	 * SignatureCaptureService to configure the device.
	 *
	 * @return guid which has been assigned to the epad
	 * @throws  JposException if the device drivers are not set up correctly
	 */
	public static String getAttachedSignatureDeviceId() throws JposException
	{
		// A null or blank id is treated by SignatureCapturePanel as no device attached.
		return EpadDiscovery.getAttachedDeviceId();
	}
}
