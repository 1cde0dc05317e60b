/*
 * Exercises the ePad signature service in three ways: through the JavaPOS control with a data
 * listener, directly through a factory-made service whose points are polled, and through a
 * subclass whose native open is replaced. The file named by epad.pen supplies the pen samples.
 * Points come back with y flipped against getMaximumY, and (65535,65535) marks a pen lift.
 */
package com.intuit.dms.jpos.signature;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpos.JposConst;
import jpos.JposException;
import jpos.SignatureCapture;
import jpos.services.EventCallbacks;

import com.intuit.dms.jpos.signature.epad.comapi.COMException;
import com.intuit.dms.jpos.signature.epad.comapi.SignatureCaptureServiceGenericEpad;

class SignatureCaptureServiceTest
{
	private static final String PAD = "4576EFF9-705A-4D07-9567-3FDD4EF21D73";

	/**
	 * Writes the samples to a temporary file and points the global epad.pen property at it.
	 */
	private static void usePenFile(Path dir, String samples) throws Exception
	{
		System.setProperty("epad.pen", Files.writeString(dir.resolve("pen.txt"), samples).toString());
	}

	@Test
	void deliversPenSamplesThroughTheControl(@TempDir Path dir) throws Exception
	{
		// Two drawn samples and one pen lift, so three data events are expected.
		usePenFile(dir, "100 200 50 1\n300 400 60 1\n300 400 0 0\n");
		BlockingQueue<Point> points = new LinkedBlockingQueue<Point>();
		SignatureCapture capture = new SignatureCapture();
		SignatureCapture other = new SignatureCapture();
		capture.addDataListener(event -> points.add(((SignatureDataEvent)event).getPoint()));

		capture.open(PAD);
		capture.claim(0);
		capture.setDeviceEnabled(true);
		capture.beginCapture("test");
		int maxY = capture.getMaximumY();
		// The service flips y, so pad y 200 arrives as maxY - 200.
		assertEquals(new Point(100, maxY - 200), points.poll(5, SECONDS));
		assertEquals(new Point(300, maxY - 400), points.poll(5, SECONDS));
		// The third sample, whose last two fields are zero, comes back as the pen-lift marker.
		assertEquals(new Point(65535, 65535), points.poll(5, SECONDS));
		capture.endCapture();

		other.open(PAD);
		// While capture still holds the claim, a second control on the same pad is refused with
		// JPOS_E_CLAIMED. Once capture releases, the second control can claim.
		assertEquals(JposConst.JPOS_E_CLAIMED, assertThrows(JposException.class, () -> other.claim(0)).getErrorCode());
		capture.release();
		other.claim(0);
		other.release();
		other.close();
		capture.close();
		assertEquals(JposConst.JPOS_S_CLOSED, capture.getState());
	}

	@Test
	void collectsSamplesUntilCleared(@TempDir Path dir) throws Exception
	{
		usePenFile(dir, "10 20 50 1\n30 40 0 0\n");
		SignatureCaptureService service = (SignatureCaptureService)new SignatureCaptureFactory().createInstance(PAD, null);
		// A proxy whose every method returns null stands in for the callbacks, because this test
		// reads the collected points and not events.
		service.open(PAD, (EventCallbacks)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EventCallbacks.class }, (proxy, method, args) -> null));
		service.setDeviceEnabled(true);
		service.beginCapture("test");
		// Polls every 10 ms, for about five seconds at most, until both samples are collected.
		for (int waited = 0; service.getDataCount() < 2 && waited < 5000; waited += 10)
		{
			Thread.sleep(10);
		}

		assertArrayEquals(new Point[] { new Point(10, service.getMaximumY() - 20), new Point(65535, 65535) },
				service.getPointArray());
		service.endCapture();
		// endCapture also disables the device and leaves the service idle.
		assertFalse(service.getDeviceEnabled());
		assertEquals(JposConst.JPOS_S_IDLE, service.getState());
		service.clearInput();
		assertEquals(0, service.getDataCount());
		assertEquals(0, service.getPointArray().length);
		service.close();
	}

	@Test
	void openFailsUnlessTheDriverReportsTheOpen() throws Exception
	{
		// Counts calls to the replaced openEpadDevice. The first call throws, the second reports
		// success, and the third does neither.
		int[] opens = { 0 };
		SignatureCaptureServiceGenericEpad service = new SignatureCaptureServiceGenericEpad()
		{
			public void openEpadDevice(String name) throws COMException
			{
				if (++opens[0] == 1)
				{
					throw new COMException("busy");
				}
				if (opens[0] == 2)
				{
					deviceOpenedSuccessfully();
				}
			}
		};

		long start = System.nanoTime();
		// A COMException from the driver surfaces as JPOS_E_FAILURE.
		assertEquals(JposConst.JPOS_E_FAILURE, assertThrows(JposException.class, () -> service.open(PAD, null)).getErrorCode());
		service.open(PAD, null);
		// Both opens together must take under four seconds, so open must not stall when the driver
		// throws or reports success at once.
		assertTrue(System.nanoTime() - start < SECONDS.toNanos(4));
		assertEquals(JposConst.JPOS_S_IDLE, service.getState());
		service.close();
		// The third call neither throws nor reports success, so open fails and the service stays
		// closed.
		assertEquals(JposConst.JPOS_E_FAILURE, assertThrows(JposException.class, () -> service.open(PAD, null)).getErrorCode());
		assertEquals(JposConst.JPOS_S_CLOSED, service.getState());
	}
}
