/*
 * Drives SignatureCapturePanel against a pad chosen by epad.guid, whose pen samples are replayed
 * from the file named by epad.pen. sign() starts capture and waits for the first action event, so
 * each test then works with a panel that holds two strokes. One test checks that a second panel
 * cannot capture while the first holds the device, and that only the started action is reported.
 * The other checks the size, depth and pixels of the exported image, and that clearing empties it.
 */
package com.intuit.dms.jpos.signature;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpos.JposConst;
import jpos.JposException;

class SignatureCapturePanelTest
{
	private static final String PAD = "98C174D3-6D2A-4509-96DB-D5B34FA7A561";
	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * Listeners may run off the test thread, so this list must stand concurrent writes and reads.
	 */
	private final List<String> m_actions = new CopyOnWriteArrayList<String>();

	/**
	 * Signs two strokes on a 400 x 200 panel (a fifth of the stand-in pad's 2000 x 1000): one from
	 * (100,100) to (300,100) and one from (100,160) to (200,160) in panel pixels.
	 */
	private SignatureCapturePanel sign(Path dir) throws Exception
	{
		System.setProperty("epad.guid", PAD);
		// Each line gives x, y and two more fields; a line ending in 0 0 lifts the pen, so these
		// six lines make two strokes.
		System.setProperty("epad.pen", Files.writeString(dir.resolve("pen.txt"),
				"500 500 80 1\n1500 500 80 1\n1500 500 0 0\n500 800 80 1\n1000 800 80 1\n1000 800 0 0\n").toString());
		SignatureCapturePanel panel = new SignatureCapturePanel();
		panel.setSize(400, 200);
		CountDownLatch started = new CountDownLatch(1);
		panel.addActionListner(event -> {
			m_actions.add(event.getActionCommand());
			started.countDown();
		});

		panel.startCapturing();
		// This fails after five seconds if no action event arrives. The latch only proves that
		// capture began, so the sleep below gives the replayed samples time to be drawn.
		assertTrue(started.await(5, SECONDS));
		Thread.sleep(500);
		return panel;
	}

	@Test
	void showsOneSignatureAtATime(@TempDir Path dir) throws Exception
	{
		SignatureCapturePanel panel = sign(dir);
		SignatureCapturePanel other = new SignatureCapturePanel();
		assertEquals(JposConst.JPOS_E_CLAIMED, assertThrows(JposException.class, other::startCapturing).getErrorCode());
		panel.stopCapturing();
		// Runs an empty task on the event dispatch thread and waits for it, so any events already
		// queued there are delivered before m_actions is checked.
		SwingUtilities.invokeAndWait(() -> {});

		assertEquals(List.of(SignatureCapturePanel.SIGNATURE_STARTED), m_actions);
		System.clearProperty("epad.guid");
		// With epad.guid cleared, no pad is found and capture is reported as unavailable.
		assertFalse(new SignatureCapturePanel().isCaptureAvailable());
	}

	@Test
	void makesASmallBlackAndWhiteImage(@TempDir Path dir) throws Exception
	{
		SignatureCapturePanel panel = sign(dir);
		panel.stopCapturing();

		BufferedImage image = panel.getSignatureImage("clerk", "order 42");
		assertEquals(192, image.getWidth());
		assertEquals(113, image.getHeight());
		assertEquals(1, image.getColorModel().getPixelSize());
		assertEquals(Transparency.OPAQUE, image.getColorModel().getTransparency());
		// The strokes scale by 192/400 and 113/200: the first runs along y 56, the second along y 90.
		assertEquals(BLACK, image.getRGB(96, 56));
		assertEquals(BLACK, image.getRGB(72, 90));
		// Row 70 lies between the two strokes' rows, 56 and 90, so this pixel must stay white.
		assertEquals(WHITE, image.getRGB(96, 70));
		// The second stroke ends at x 200 × 192/400 = 96, so x 120 is past its end and is white.
		assertEquals(WHITE, image.getRGB(120, 90));

		panel.clearSignature();
		// Clearing wipes the strokes, so a pixel on the first stroke is white again.
		assertEquals(WHITE, panel.getSignatureImage("clerk", "order 42").getRGB(96, 56));
	}
}
