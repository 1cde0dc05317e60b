/*
 * Checks device discovery against a pad chosen through the epad.guid system property: both
 * Discovery and EpadDiscovery must report that pad as attached, and its description lookup must
 * work.
 */
package com.intuit.dms.jpos.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.intuit.dms.jpos.signature.epad.comapi.EpadDiscovery;

class DiscoveryTest
{
	private static final String PAD = "C1AF33B2-529E-4D2D-B885-DAF2780009EE";

	@Test
	void tellsWhichPadIsAttached() throws Exception
	{
		System.setProperty("epad.guid", PAD);

		assertTrue(Discovery.isSignatureDeviceAttached());
		assertEquals(PAD, Discovery.getAttachedSignatureDeviceId());
		assertEquals(PAD, EpadDiscovery.getAttachedSignatureDeviceId());
		assertEquals("ePad II - USB", EpadDiscovery.getDeviceDescription(PAD));
		// The same id without dashes must still be found, so the description lookup does not
		// depend on that formatting.
		assertEquals("ePad II - USB", EpadDiscovery.getDeviceDescription(PAD.replace("-", "")));
		// An id that names no known pad gives null rather than an exception.
		assertNull(EpadDiscovery.getDeviceDescription("00000000-0000-0000-0000-000000000000"));
	}
}
