/*
 * Reports whether an ePad signature device is attached and which one. It loads a native discovery
 * library, asks it for the attached device's GUID, and turns a GUID into a readable device name
 * through a fixed lookup table. The methods share static state: a library-loaded flag, plus a
 * cached GUID and a flag recording that a query was made. isSignatureDeviceAttached and
 * getAttachedSignatureDeviceId query the native side only on their first call and reuse the cached
 * result afterwards. getAttachedDeviceId queries every time and turns driver errors into
 * JposException.
 */
package com.intuit.dms.jpos.signature.epad.comapi;

import com.eclipseinc.client.external.NativeHook;
import com.intuit.dms.framework.logging.Logger;

import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;

public class EpadDiscovery {
	// Contains lookup for converting a returned GUID from the discovery call
	// to
	// A textual representation of the ePad device attached.
	static Map<String, String> s_guidToEpadMap = null;

	/**
	 * Cached result of the first native query made through isSignatureDeviceAttached or
	 * getAttachedSignatureDeviceId; it stays null if no device was found or the query threw.
	 */
	static String s_attachedDeviceGUID = null;
	/**
	 * Set before the query runs, so a failed or empty query is never retried and its null result
	 * stays cached for the life of the class.
	 */
	static boolean	s_alreadyQueriedForDevice = false;
	static boolean	s_libraryLoaded = false;

	private static final Logger s_logger = Logger.getLogger(EpadDiscovery.class);

	// Static block to set up the GUID to ePad map on classloading
	static {

		// Nine devices, each entered twice (with and without dashes), give the eighteen entries
		// this capacity was sized for.
		s_guidToEpadMap = new HashMap<String, String>(18);

		s_guidToEpadMap.put("7FCD9512-8763-436E-8747-40972EE28EFD", "ePadUSB");
		s_guidToEpadMap.put("6675E0C0-77AD-4405-B292-B0059CFF01D6",
				"ePadInk - RS232");
		s_guidToEpadMap.put("98C174D3-6D2A-4509-96DB-D5B34FA7A561",
				"ePadInk - USB");
		s_guidToEpadMap.put("C1AF33B2-529E-4D2D-B885-DAF2780009EE",
				"ePad II - USB");
		s_guidToEpadMap.put("C55C5D54-8A92-48AD-A32F-1FC58092A581", "ePad Id");
		s_guidToEpadMap.put("5C7092FE-FE62-4184-8A64-AC2AAEC1FDE4", "ePadId Pro");
		s_guidToEpadMap.put("BFD8B56A-3E13-40DA-99D8-5597FD3F97D1",
				"ePadInk Pro");
		s_guidToEpadMap.put("4576EFF9-705A-4D07-9567-3FDD4EF21D73", "ePad LS");
		s_guidToEpadMap.put("1DD4EC72-4C89-43AE-A5F0-2344766E626F",
				"ePad Serial");

		// The GUID may also be returned without dashes, so double
		// up the mapping.

		s_guidToEpadMap.put("7FCD95128763436E874740972EE28EFD", "ePadUSB");
		s_guidToEpadMap.put("6675E0C077AD4405B292B0059CFF01D6",
				"ePadInk - RS232");
		s_guidToEpadMap.put("98C174D36D2A450996DBD5B34FA7A561",
				"ePadInk - USB");
		s_guidToEpadMap.put("C1AF33B2529E4D2DB885DAF2780009EE",
				"ePad II - USB");
		s_guidToEpadMap.put("C55C5D548A9248ADA32F1FC58092A581", "ePad Id");
		s_guidToEpadMap.put("5C7092FEFE6241848A64AC2AAEC1FDE4", "ePadId Pro");
		s_guidToEpadMap.put("BFD8B56A3E1340DA99D85597FD3F97D1",
				"ePadInk Pro");
		s_guidToEpadMap.put("4576EFF9705A4D0795673FDD4EF21D73", "ePad LS");
		s_guidToEpadMap.put("1DD4EC724C8943AEA5F02344766E626F",
				"ePad Serial");
	}

	/**
	 * Initializes the native library at most once; if initialization throws, the flag stays false,
	 * so the next call tries again, and any Throwable becomes a JPOS_E_FAILURE exception.
	 */
	private final static void loadLibrary() throws JposException {
		if (s_libraryLoaded) {
			return;
		}
		try {
			NativeHook.initializeIDMSEpadDiscoveryNative();
		} catch (Throwable t) {
			s_logger.error("Unable to load JNI library", t);
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Unable to load JNI library 'IDMSePadDiscovery': "
							+ t.getMessage());

		}
		s_libraryLoaded = true;
	}

	// Returns null if no device is attached/found
	private static native String getAttachedDeviceGUID() throws COMException;

	public static String getAttachedDeviceId() throws JposException {
		loadLibrary();
		String guid;
		try {
			guid = EpadDiscovery.getAttachedDeviceGUID();
		} catch (COMException ce) {
			s_logger.error("Unable to obtain attached device ID", ce);
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Unable to obtain attached device ID. ePad device drivers "
							+ "may not be installed.", ce);
		}

		// A null or blank GUID is logged but not thrown, so the caller still receives it and must
		// check for it.
		if (guid == null || guid.trim().isEmpty()) {
			JposException je = new JposException(JposConst.JPOS_E_FAILURE,
					"Drivers returned no attached signature devices");
			s_logger.error("Unable to obtain attached device ID", je);
		}

		return guid;

	}

	public final static boolean isSignatureDeviceAttached() throws JposException {
		loadLibrary();
		// After the first query, a cached null answers false at once, and a cached GUID falls
		// through to the final check.
		if (s_alreadyQueriedForDevice) {
			if (s_attachedDeviceGUID == null) {
				return false;
			}
		} else {
			s_alreadyQueriedForDevice = true;
			try {
				s_attachedDeviceGUID = EpadDiscovery.getAttachedDeviceGUID();
			} catch (Throwable t) {
				s_logger.error("Unable to obtain attached device GUID", t);
				return false;
			}
		}

		return (s_attachedDeviceGUID != null);
	}

	public final static String getAttachedSignatureDeviceId() throws JposException {
		loadLibrary();
		if (s_alreadyQueriedForDevice) {
			return s_attachedDeviceGUID;
		} else {
			s_alreadyQueriedForDevice = true;
			try {
				s_attachedDeviceGUID = EpadDiscovery.getAttachedDeviceGUID();
			} catch (Throwable t) {
				// Errors are only logged here, so a failed first query returns null, as it does
				// for every later call.
				s_logger.error("Unable to obtain attached device ID", t);
			}
			return s_attachedDeviceGUID;
		}

	}

	public final static String getDeviceDescription(String id) {
		// Matches exact keys only: an upper-case GUID with or without dashes; lower case, braces,
		// an unknown id or null all give null.
		return s_guidToEpadMap.get(id);
	}
}
