/*
 * JavaPOS service factory that ignores the logical name and configuration entry and returns a new
 * SignatureCaptureServiceGenericEpad on every createInstance call.
 */
package com.intuit.dms.jpos.signature;

import com.intuit.dms.jpos.signature.epad.comapi.SignatureCaptureServiceGenericEpad;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class SignatureCaptureFactory implements JposServiceInstanceFactory
{

	public SignatureCaptureFactory()
	{
	}

	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
	{
		return new SignatureCaptureServiceGenericEpad();
	}
}
