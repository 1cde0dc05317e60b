/*
 * Stand-in for the JavaPOS SignatureCapture device control, which is not served: only the members
 * SignatureCapturePanel calls. It finds the service through the JavaPOS loader and passes each
 * call on to it; the service's data events go to the added DataListeners.
 */
package jpos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;
import jpos.services.SignatureCaptureService12;

public class SignatureCapture
{
	private JposServiceConnection m_connection = null;
	private SignatureCaptureService12 m_service = null;
	private final List<DataListener> m_dataListeners = new CopyOnWriteArrayList<DataListener>();

	public void open(String logicalDeviceName) throws JposException
	{
		if (m_service != null)
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device already open");
		}
		JposServiceConnection connection = JposServiceLoader.findService(logicalDeviceName);
		connection.connect();
		SignatureCaptureService12 service = (SignatureCaptureService12)connection.getService();
		service.open(logicalDeviceName, new Callbacks());
		m_connection = connection;
		m_service = service;
	}

	public int getState() throws JposException
	{
		return m_service == null ? JposConst.JPOS_S_CLOSED : m_service.getState();
	}

	public void close() throws JposException
	{
		service().close();
		m_service = null;
		m_connection.disconnect();
		m_connection = null;
	}

	public void claim(int timeout) throws JposException
	{
		service().claim(timeout);
	}

	public void release() throws JposException
	{
		service().release();
	}

	public void setDeviceEnabled(boolean enabled) throws JposException
	{
		service().setDeviceEnabled(enabled);
	}

	public void setDataEventEnabled(boolean enabled) throws JposException
	{
		service().setDataEventEnabled(enabled);
	}

	public void setRealTimeDataEnabled(boolean enabled) throws JposException
	{
		service().setRealTimeDataEnabled(enabled);
	}

	public void beginCapture(String formName) throws JposException
	{
		service().beginCapture(formName);
	}

	public void endCapture() throws JposException
	{
		service().endCapture();
	}

	public void clearInput() throws JposException
	{
		service().clearInput();
	}

	public int getMaximumX() throws JposException
	{
		return service().getMaximumX();
	}

	public int getMaximumY() throws JposException
	{
		return service().getMaximumY();
	}

	public void addDataListener(DataListener listener)
	{
		m_dataListeners.add(listener);
	}

	public void removeDataListener(DataListener listener)
	{
		m_dataListeners.remove(listener);
	}

	private SignatureCaptureService12 service() throws JposException
	{
		if (m_service == null)
		{
			throw new JposException(JposConst.JPOS_E_CLOSED, "Device not open");
		}
		return m_service;
	}

	/** What the service reports through: data events go to the listeners, the others are not used. */
	private class Callbacks implements EventCallbacks
	{
		public void fireDataEvent(DataEvent event)
		{
			for (DataListener listener : m_dataListeners)
			{
				listener.dataOccurred(event);
			}
		}

		/**
		 * This and the next three handlers drop their events, whereas the JavaPOS control passes
		 * them to its registered listeners.
		 */
		public void fireDirectIOEvent(DirectIOEvent event)
		{
		}

		public void fireErrorEvent(ErrorEvent event)
		{
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent event)
		{
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent event)
		{
		}

		/**
		 * Always null here, whereas the JavaPOS control returns itself as the event source.
		 */
		public BaseControl getEventSource()
		{
			return null;
		}
	}
}
