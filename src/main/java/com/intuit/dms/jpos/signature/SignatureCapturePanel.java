package com.intuit.dms.jpos.signature;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import jpos.JposConst;
import jpos.JposException;
import jpos.SignatureCapture;
import jpos.events.DataEvent;
import jpos.events.DataListener;

/**
 * Simple panel that provides graphic representation of signature capture data.
 *
 */
public class SignatureCapturePanel extends JPanel implements DataListener
{

	/**
	 * Dimensions the signature image is scaled down to; everything
	 * scales accordingly.
	 */
	private final static int TARGET_IMAGE_WIDTH = 192;
	private final static int TARGET_IMAGE_HEIGHT = 113;
	
	/**
	 * We broadcast this action when a signature starts.
	 */
	public final static String SIGNATURE_STARTED = "Signature Started";
	
	/**
	 * These values hold the panel dimensions that were recorded during the last capture.
	 * They are used to scale the signature to the target image dimensions.
	 * When they are -1, no capture has been stopped since the last start.
	 */
	int captureWidth = -1;
	int captureHeight = -1;
	
	/** For holding the points in regards to this panel x,y */
	private ArrayList<Point> m_points = new ArrayList<Point>();
	
	private SignatureCapture m_signatureCapture = null;
	private String m_deviceName = null;
	private String m_panelText = null;

	private static final String NO_DEVICES_NOR_DRIVERS = "Device/Drivers Unavailable.\nCheck log for details.";  
	private static final String DEVICE_IN_USE = "Device Already In Use";

	private EventListenerList m_listenerList = new EventListenerList();

	private boolean signature_started = false;
	
	/**
	 * Creates a signature capture panel for the attached device, if any.
	 */
	public SignatureCapturePanel()
	{
		try
		{
			// Any JposException or blank id leaves m_signatureCapture null, so
			// isCaptureAvailable() reports false and the error text is painted.
			String guid = Discovery.getAttachedSignatureDeviceId();
			if (guid == null || guid.trim().length() == 0)
			{
				m_panelText = NO_DEVICES_NOR_DRIVERS;
			}
			else 
			{
				m_deviceName = guid;
				m_signatureCapture = new SignatureCapture();
			}

		}
		catch(JposException je)
		{
			m_panelText = NO_DEVICES_NOR_DRIVERS;
		}

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
	}

	public void addActionListner(ActionListener listener) 
	{
		synchronized(m_listenerList)
		{
			m_listenerList.add(ActionListener.class, listener);
		}
	}

	public void removeActionListener(ActionListener listener) 
	{
		synchronized(m_listenerList)
		{
			m_listenerList.remove(ActionListener.class, listener);
		}
	}

	// Note: this will perform action on the event dispatch thread
	public synchronized void fireActionPerformed(final int eventID, final String value)
	{
		Runnable r = new Runnable() 
		{
			@Override
			public void run() 
			{
				// run for each listener
				synchronized(m_listenerList)
				{
					ActionEvent evt = new ActionEvent(SignatureCapturePanel.this, eventID, value);

					ActionListener [] listeners = m_listenerList.getListeners(ActionListener.class);
					for (int ct = 0; ct < listeners.length; ++ct)
					{
						listeners[ct].actionPerformed(evt); 
					}
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Returns indication of availability of signature capture device.
	 * @return true if a signature capture device was found
	 */
	public boolean isCaptureAvailable()
	{
		return m_signatureCapture != null;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// cache color
		Color c = g.getColor();
		g.setColor(Color.BLACK);

		// The error branch assumes m_panelText is non-null whenever a message must be shown; after
		// clearMessage() with no device this branch is not reached.
		if(m_signatureCapture != null && m_panelText == null)
		{
			drawImage(g, false);
		}
		else
		{
			g.setColor(Color.RED);
			FontMetrics fm = g.getFontMetrics();
			int topOfText = getHeight() / 2 - g.getFontMetrics().getHeight();
			String [] lines = m_panelText.split("\n");
			for(String line : lines)
			{
				Rectangle2D rec = fm.getStringBounds(line, g);
				
				g.drawString(
						line, 
						(int)(getWidth() - rec.getWidth()) / 2, 
						topOfText += g.getFontMetrics().getHeight());
			}
		}
		
		// restore color
		g.setColor(c);
	}

	/**
	 *  Iterates and tests drawing of points held by this panel.  When scaling flag is true,
	 *  points are scaled to expected signature image dimensions.
	 */
	private final synchronized void drawImage(Graphics g, boolean scaling)
	{
		for(int i=0; i < m_points.size() - 1; ++i)
		{
			Point p1 = m_points.get(i);
			Point p2 = m_points.get(i + 1);
			// A coordinate of 65535 marks a pen lift; segments touching it are skipped so separate
			// strokes are not joined.
			if(p1 == null || p2 == null || p1.x == 65535 || p1.y == 65535 || p2.x == 65535 || p2.y == 65535) continue;
			
			if(scaling)
			{
				p1 = translatePointToTarget(p1);
				p2 = translatePointToTarget(p2);
			}
			
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
		}
	}
	
	/**
	 * Clears the points held by this panel.
	 * @throws JposException 
	 */
	public void clearSignature() throws JposException
	{
		synchronized (this) { m_points.clear(); }
		// clearInput is only sent to an open device after at least one point arrived.
		if (m_signatureCapture != null && signature_started && m_signatureCapture.getState() != JposConst.JPOS_E_CLOSED)
			m_signatureCapture.clearInput();
		repaint();
		
		// reset
		signature_started = false;
	}

	public void clearMessage()
	{
		// Identity comparison with the constant keeps the no-device message permanent while other
		// messages can be cleared.
		if (m_panelText != NO_DEVICES_NOR_DRIVERS)
		{
			m_panelText = null;
			repaint();
		}
	}

	/**
	 * Not to be used by outside classes
	 * Takes a SignatureDataEvent and plots that point in the panel 
	 */
	final public void dataOccurred(DataEvent event)
	{
		 try 
		 {
			Point point = translatePoint( ((SignatureDataEvent)event).getPoint());
			synchronized (this) { m_points.add(point); }
			repaint();

			if (!signature_started)
			{
				signature_started = true;
				fireActionPerformed(ActionEvent.ACTION_PERFORMED, SIGNATURE_STARTED);
			}
		 } 
		 catch (JposException e) 
		 {
			e.printStackTrace();
		 }
	}
	
	private final int getAspectRatioY() throws JposException
	{
		// A zero-sized panel would divide by zero, so the ratio falls back to 1.
		if (this.getHeight() <= 0)
			return 1;
		else 
			return m_signatureCapture.getMaximumY() / (this.getHeight()); 
	}
	private final int getAspectRatioX()  throws JposException
	{
		if (this.getWidth() <= 0)
			return 1;
		else 
			return m_signatureCapture.getMaximumX() / (this.getWidth()); 
	}
	
	private final Point translatePoint(Point p) throws JposException
	{
		if (p.x == 65535 && p.y == 65535)
			return p;
		else 
			return new Point(
					p.x / getAspectRatioX(), 
					(m_signatureCapture.getMaximumY() - p.y) / getAspectRatioY());
	}
	
	private final double getTargetAspectRatioY()
	{
		if (this.captureHeight <= 0)
			return 1;
		else 
			return (double)this.captureHeight / TARGET_IMAGE_HEIGHT; 
	}
	private final double getTargetAspectRatioX()
	{
		if (this.captureWidth <= 0)
			return 1;
		else 
			return (double)this.captureWidth / TARGET_IMAGE_WIDTH; 
	}
	private final Point translatePointToTarget(Point p)
	{
		// Pen-lift markers pass through unscaled so drawImage still recognises them.
		if (p.x == 65535 && p.y == 65535)
			return p;
		else 
			return new Point(
					(int)((p.x / getTargetAspectRatioX())), 
					(int)((p.y / getTargetAspectRatioY())));
	}
	
	/**
	 * All that's needed do manually start capturing is to call this method. 
	 *
	 */
	public void startCapturing() throws JposException
	{
		// Reset so target scaling uses ratio 1 until stopCapturing records the panel size again.
		captureWidth = -1;
		captureHeight = -1;
		
		if (this.m_signatureCapture != null)
		{
			try
			{
				try
				{
					m_signatureCapture.open(m_deviceName);
				}
				catch(JposException je)
				{
					// JPOS_E_ILLEGAL from open is tolerated so a device left open by an earlier
					// capture can be reused.
					if(je.getErrorCode() != JposConst.JPOS_E_ILLEGAL)
					{
						throw je;
					}
				}
				// A zero timeout means claim fails at once if another instance holds the device.
				m_signatureCapture.claim(0);
			}
			catch(JposException je)
			{
				// The in-use message is shown before the exception is rethrown to the caller.
				if(je.getErrorCode() == JposConst.JPOS_E_CLAIMED)
				{
					m_panelText = DEVICE_IN_USE;
					repaint();
				}
				throw je;
			}
	
			m_signatureCapture.addDataListener(this);
			m_signatureCapture.setRealTimeDataEnabled(true);
			m_signatureCapture.setDataEventEnabled(true);
			m_signatureCapture.setDeviceEnabled(true);	
			m_signatureCapture.beginCapture("SignatureCapturePanel");
			m_panelText = null; // set to null in case device already in use was reported.
		}
	}

	/**
	 * All that's needed do manually stop capturing is to call this method.
	 * 
	 * @throws JposException
	 */
	public void stopCapturing() throws JposException
	{
		// Panel size is recorded here because the stored points are in panel pixels and
		// getSignatureImage scales from it.
		captureWidth = this.getWidth();
		captureHeight = this.getHeight();
		
		if (m_signatureCapture != null && m_signatureCapture.getState() != JposConst.JPOS_S_CLOSED)
		{
			// Teardown mirrors startCapturing in reverse: stop events, end capture, release the
			// claim, then close.
			m_signatureCapture.removeDataListener(this);
			m_signatureCapture.endCapture();
			m_signatureCapture.release();
			m_signatureCapture.close();
		}
		
		// reset for next signature
		signature_started = false;
	}

	/**
	 * Converts currently collected signature point data into a 1-bit black/white image.
	 * The signature is scaled to standard dimensions to minimize file size, with the
	 * capture time and order id at the top and the user at the bottom.
	 */
	public BufferedImage getSignatureImage(String user, String orderId)
	{
		// Drawing happens on an 8-bit indexed image first, then is copied to the 1-bit image for
		// output.
		BufferedImage image = new BufferedImage(TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, BufferedImage.TYPE_BYTE_INDEXED);
		
		int num_bits = 1;		// 1 bit per pixel (2 colors- black and white)
		int palette_size = 2;		// ^ 2
		byte[] r = {0, (byte)255};
		byte[] g = {0, (byte)255};
		byte[] b = {0, (byte)255};
		byte[] a = {(byte)255, (byte)255};
		
		IndexColorModel baseColorModel = new IndexColorModel(num_bits, palette_size, r, g, b, a);
		BufferedImage oneBitImage = new BufferedImage(TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT, BufferedImage.TYPE_BYTE_BINARY, baseColorModel);

		Graphics2D g2d = image.createGraphics();
		g2d.setBackground(Color.WHITE);
		g2d.setColor(Color.BLACK);
		g2d.clearRect(0, 0, TARGET_IMAGE_WIDTH, TARGET_IMAGE_HEIGHT);
		
		drawImage(g2d, true);
		
		// Signature time
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aaa");  
		String timeText = formatter.format(Calendar.getInstance().getTime());
		
		Font font = new Font("SansSerif", Font.PLAIN, 9);
		g2d.setFont(font);
		FontMetrics metrics = g2d.getFontMetrics();
		Rectangle2D orderIDBounds = metrics.getStringBounds(orderId,  g2d);
		float topBounds = metrics.getAscent();
		// Text baselines are placed so the time and order id touch the top edge and the user name
		// the bottom edge.
		float bottomBounds = TARGET_IMAGE_HEIGHT - metrics.getDescent();
		
		g2d.drawString(timeText, 1, topBounds);
		g2d.drawString(orderId, TARGET_IMAGE_WIDTH - (float)orderIDBounds.getWidth() - 1, topBounds);
		g2d.drawString(user, 1, bottomBounds);
		
		g2d.dispose();
		
		// Copy onto the 1-bit indexed image for smaller saved image sizes.
		Graphics2D g2d1 = oneBitImage.createGraphics();
		g2d1.drawImage(image, null, 0, 0);
		g2d1.dispose();	
		
		return oneBitImage;
	}
}
