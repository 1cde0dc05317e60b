/*
 * Abstract JavaPOS signature capture service that keeps the common device lifecycle and leaves
 * hardware access to subclasses through openDevice, enableDevice, closeDevice, beginCapture and
 * the maximum-coordinate getters. A client opens, which stores callbacks and name and moves the
 * state to idle. It then claims, reserving the logical name in a map shared by every instance in
 * the JVM, and enables and captures. endCapture disables the device and drops collected points,
 * release frees the name, and close shuts the device and returns the state to closed. Firmware,
 * statistics and power features report no support and do nothing.
 */
package com.intuit.dms.jpos.signature;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;
import jpos.services.SignatureCaptureService110;

public abstract class SignatureCaptureService implements SignatureCaptureService110, JposServiceInstance
{
	/**
	 * Static, so claims span all service instances; keyed by logical device name, and only the
	 * presence of a key matters.
	 */
	private static Map<String, String> s_devicesClaimed = new HashMap<String, String>(); 
	private final static String CLAIMED = "CLAIMED";
	
	protected boolean m_deviceEnabled = false;
	protected boolean m_deviceOpened = false;
	protected boolean m_capturing = false;
	protected boolean m_freezeEvents = false;
	protected EventCallbacks m_eventCallbacks = null;
	
	protected ArrayList<Point> m_points = new ArrayList<Point>();
	protected int m_dataCount = 0;
	/**
	 * Starts closed; open sets it to idle and close sets it back to closed.
	 */
	protected int m_state = JposConst.JPOS_S_CLOSED;
	protected String m_deviceName = null;
	
	protected abstract void openDevice(String logicalDeviceName) throws JposException;
	protected abstract void enableDevice(boolean enable) throws JposException;	
	protected abstract void closeDevice() throws JposException;

	public abstract void beginCapture(String capdata)
		throws JposException;
	public abstract int getMaximumX()
		throws JposException;
	public abstract int getMaximumY()
		throws JposException;
	
	public void clearInputProperties() throws JposException
	{
	}
	
	public void compareFirmwareVersion(
			String firmwareFileName, 
			int[] pResult) throws JposException
	{
	}
	
	public boolean getCapCompareFirmwareVersion() throws JposException
	{
		return false;
	}
	
	public boolean getCapUpdateFirmware() throws JposException
	{
		return false;
	}
	
	public void updateFirmware(String firmwareFileName) throws JposException
	{
	}
	
	public boolean getCapStatisticsReporting() throws JposException
	{
		return false;
	}
	
	public boolean getCapUpdateStatistics() throws JposException
	{
		return false;
	}
	
	public void resetStatistics(String statisticsBuffer) throws JposException
	{
	}
	
	public void retrieveStatistics(String [] statisticsBuffer) throws JposException
	{
	}
	
	public void updateStatistics(String statisticsBuffer) throws JposException
	{
	}
	
	public int getCapPowerReporting() throws JposException
	{
		return 0;
	}
	
	public int getPowerNotify() throws JposException
	{
		return 0;
	}
	
	public int getPowerState() throws JposException
	{
		return 0;
	}
	
	public void setPowerNotify(int value) throws JposException
	{
	}
	
	public void clearInput() throws JposException
	{
		m_points.clear();
		m_dataCount = 0;
	}
	/**
	 * Ends capturing for this session.
	 */
	public void endCapture() throws JposException 
	{
		// Does nothing unless a capture is in progress, so a second call returns at once.
		if (!m_capturing)
		{
			return;
		}
		m_capturing = false;
		m_state = JposConst.JPOS_S_IDLE;
		// Goes through setDeviceEnabled, so enableDevice(false) runs only if the device is
		// currently enabled.
		this.setDeviceEnabled(false);
		clearInput();		
	}	
	public boolean getAutoDisable()
		throws JposException
	{
		return false;
	}

	public boolean getCapDisplay()
		throws JposException
	{
		return false;
	}

	public boolean getCapRealTimeData()
		throws JposException
	{
		return false;
	}

	public boolean getCapUserTerminated()
		throws JposException
	{
		return false;
	}

	public int getDataCount()
		throws JposException
	{
		return m_dataCount;
	}

	public boolean getDataEventEnabled()
		throws JposException
	{
		return false;
	}

	public Point []getPointArray()
		throws JposException
	{
		// Prepare array
		Point[] points = new Point[m_points.size()];
		// The presized array is filled and returned; an empty list gives an empty array.
		return m_points.toArray(points);
	}

	public byte []getRawData()
		throws JposException
	{
		return null;
	}

	public boolean getRealTimeDataEnabled()
		throws JposException
	{
		return false;
	}

	public void setAutoDisable(boolean value)
		throws JposException
	{
		
	}

	/**
	 * These setters discard their values, and the matching getters return false whatever was set.
	 */
	public void setDataEventEnabled(boolean value)
		throws JposException
	{
		
	}

	public void setRealTimeDataEnabled(boolean value)
		throws JposException
	{
		
	}

	public void checkHealth(int level)
		throws JposException
	{
	}

	public void close()
		throws JposException
	{
		// closeDevice runs first; if it throws, the opened flag and the state keep their previous
		// values.
		closeDevice();
		
		this.m_deviceOpened = false;
		this.m_state = JposConst.JPOS_S_CLOSED;
	}

	public void directIO(int command, int [] data, Object object)
		throws JposException
	{
	}

	public String getCheckHealthText()
		throws JposException
	{
		return null;
	}

	public boolean getDeviceEnabled()
		throws JposException
	{
		return m_deviceEnabled;
	}

	public String getDeviceServiceDescription()
		throws JposException
	{
		return null;
	}

	public int getDeviceServiceVersion()
		throws JposException
	{
		// JavaPOS encodes versions as major*1000000 + minor*1000 + build, so 1010000 reads as
		// 1.10.0, in line with the 1.10 service interface.
		return 1010000;
	}

	public boolean getFreezeEvents()
		throws JposException
	{
		return m_freezeEvents;
	}

	public String getPhysicalDeviceDescription()
		throws JposException
	{
		return null;
	}

	public String getPhysicalDeviceName()
		throws JposException
	{
		return null;
	}

	public int getState()
		throws JposException
	{
		return m_state;
	}

	public void open(String logicalDeviceName, EventCallbacks cb)
		throws JposException
	{
		// An open on an already opened instance returns without replacing the callbacks or name.
		if (this.m_deviceOpened)
		{
			return;
		}
		// Callbacks and name are stored before openDevice so the subclass can use them; the state
		// moves to idle only if openDevice does not throw.
		m_eventCallbacks = cb;
		m_deviceName = logicalDeviceName;
		
		this.openDevice(logicalDeviceName);
		
		m_state = JposConst.JPOS_S_IDLE;
	}
	
	public boolean getClaimed() throws JposException
	{
		// True when any instance has claimed this logical name, not necessarily this one.
		return s_devicesClaimed.get(this.m_deviceName) != null;
	}
	
	public void claim(int timeout) throws JposException
	{
		// The check is by name only, so a name already claimed, even by this same instance, gets
		// one wait of timeout milliseconds, for example 500 ms for claim(500), and then
		// JPOS_E_CLAIMED if it is still held.
		if(getClaimed())
		{
			try
			{
				// Timeout is in milliseconds; a zero or negative timeout means no wait before the
				// second check.
				Thread.sleep(Math.max(timeout, 0));
			}
			catch(InterruptedException ie)
			{}
			
			if(getClaimed())
			{
				throw new JposException(JposConst.JPOS_E_CLAIMED, "Device already claimed");
			}
		}

		s_devicesClaimed.put(this.m_deviceName, CLAIMED);
	}

	public void release() throws JposException
	{
		s_devicesClaimed.remove(this.m_deviceName);
	}

	public void setDeviceEnabled(boolean enable)
		throws JposException
	{
		// Unchanged values return early, so enableDevice only sees real transitions; the flag is
		// updated after enableDevice returns, so a throw leaves it as it was.
		if(m_deviceEnabled && enable)
		{
			return;
		}
		else if(!m_deviceEnabled && !enable)
		{
			return;
		}
		
		enableDevice(enable);
		m_deviceEnabled = enable;
	}

	public void setFreezeEvents(boolean freeze)
		throws JposException
	{
		m_freezeEvents = freeze;
	}

	public void deleteInstance()
		throws JposException
	{
		
	}
}
