package com.intuit.dms.jpos.signature.epad.comapi;

import com.eclipseinc.client.external.NativeHook;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.jpos.signature.SignatureCaptureService;
import com.intuit.dms.jpos.signature.SignatureDataEvent;

import java.awt.Point;

import jpos.JposConst;
import jpos.JposException;

public class SignatureCaptureServiceGenericEpad extends SignatureCaptureService {

    private static final Logger s_logger = Logger.getLogger(SignatureCaptureServiceGenericEpad.class);

    /*
    * Minimum X coordinate value
    */
    public int m_minX = 0;

    /*
    * Maximum X coordinate value
    */
    public int m_maxX = 0;

    /*
    * Minimum Y coordinate value
    */
    public int m_minY = 0;

    /*
    * Maximum Y coordinate value
    */
    public int m_maxY = 0;

    /*
    * Minimum pressure value
    */
    public int m_minPress = 0;

    /*
    * Maximum pressure value
    */
    public int m_maxPress = 0;

    /*
    * Number of buttons
    */
    public int m_numButtons = 0;

    /** The thread handler id */
    public int m_threadId = -1;

    /** The pointer to the ePad object */
    public int m_pEpad = -1;

    /** The current data handler */
    public int m_pDataHandler = -1;

    private Object m_openDeviceMutex = new Object();
    private Throwable m_openException = null;


    /**
     * Openes the ePad object identified by this device name.
     *
     * @param epadLogicalName the name of the epad object
     * @throws COMException in case of error. 
     */
    public native void openEpadDevice(String epadLogicalName) throws COMException;

    /**
     * Closes the ePad object. 
     *
     * @throws COMException in case of error. 
     */
    public native void closeEpadDevice() throws COMException;

    /**
     * Stop the data capturing on the ePad object
     */
    public native void stopCapturing();

    /**
     * Start the data capturing on the ePad object
     */
    public native void startCapturing();

    /**
     * Loads the JNI library on construction
     * 
     * @throws JposException in case signature device library is not found
     */
    public SignatureCaptureServiceGenericEpad() throws JposException {
        try {
            // The native library has to be initialized before any native method of this class is
            // called, so failing here stops the service from being built.
            NativeHook.initializeIDMSePadComNative();
        } catch (Throwable t) {
            s_logger.error("Unable to load JNI library", t);
            throw new JposException(JposConst.JPOS_E_FAILURE,
                    "Unable to load JNI library 'idmsepadcom.dll': " + t.getMessage());
        }
    }


    /***********************************************************/
    /********************SERVICE PROPERTIES*********************/
    /***********************************************************/
    public void clearInputProperties() throws JposException {
        // ignore
    }

    /***********************************************************/
    /**************UPDATEFIRMWARE INTERFACE METHODS*************/
    /***********************************************************/
    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
        //ignore
    }

    public boolean getCapCompareFirmwareVersion() throws JposException {
        return false;
    }

    public boolean getCapUpdateFirmware() throws JposException {
        return false;
    }

    public void updateFirmware(String fileDescription) throws JposException {
        //ignore
    }

    /***********************************************************/
    /*********************UPDATESTATISTICS INTERFACE METHODS********************/
    /***********************************************************/
    public boolean getCapStatisticsReporting() throws JposException {
        return false;
    }

    public boolean getCapUpdateStatistics() throws JposException {
        return false;
    }

    public void resetStatistics(String statistics) throws JposException {
        //ignore
    }

    public void retrieveStatistics(String[] statistics) throws JposException {
        //ignore
    }

    public void updateStatistics(String statistics) throws JposException {
        //ignore
    }

    /***********************************************************/
    /****************POWERNOTIFICATION INTERFACE METHODS********************/
    /***********************************************************/
    public int getCapPowerReporting() throws JposException {
        return 0;
    }

    public int getPowerNotify() throws JposException {
        return 0;
    }

    public int getPowerState() throws JposException {
        return 0;
    }

    public void setPowerNotify(int notify) throws JposException {
        //ignore
    }

    /***********************************************************/
    /************ SIGNATURECAPTURE INTERFACE METHODS **********/
    /***********************************************************/

    public void beginCapture(String formName) throws JposException {
        // endCapture checks this flag, so calling it without a matching beginCapture does nothing.
        m_capturing = true;
        m_state = JposConst.JPOS_S_BUSY;
    }

    public void dataCaptured(int x, int y, int pressure, int contact, int timeStamp) {
        // This int-timestamp callback drops samples while events are frozen. The long-timestamp
        // overload below does not check the freeze flag.
        if (m_freezeEvents) {
            return;
        }

        Point point = null;

        try {
            // ePad has the coordinate system inverted, so get the difference between
            // 0 and the y point, and move forward by the difference between 0 and 
            // the max.
            int inverseY = this.getMaximumY() + (0 - y);

            if (contact == 0) {
                // A pen-up sample is recorded as the marker point (65535, 65535) rather than a
                // real coordinate, so consumers can split strokes. Its event therefore carries
                // those marker coordinates.
                point = new Point(65535, 65535);
            } else {
                point = new Point(x, inverseY);
            }

            // The point list and the count always grow together, so getDataCount always matches
            // the length of getPointArray.
            m_points.add(point);
            m_dataCount++;
            SignatureDataEvent event = new SignatureDataEvent(this, 0);
            event.setX(point.x);
            event.setY(point.y);
            event.setPressure(pressure);
            // Only a contact value of exactly 1 counts as contact; any other non-zero value still
            // stores a real point but reports no contact.
            event.setContact(contact == 1);

            m_eventCallbacks.fireDataEvent(event);
        } catch (Throwable t) {
            s_logger.error("Error during capture callback", t);
        }
    }

    public void dataCaptured(int x, int y, int pressure, int contact, long timeStamp) {
        Point point = null;
        try {
            // ePad has the coordinate system inverted, so get the difference between
            // 0 and the y point, and move forward by the difference between 0 and
            // the max.
            int inverseY = this.getMaximumY() + (0 - y);
            if (contact == 0) {
                point = new Point(65535, 65535);
            } else {
                point = new Point(x, inverseY);
            }

            m_points.add(point);
            m_dataCount++;
            SignatureDataEvent event = new SignatureDataEvent(this, 0);
            event.setX(point.x);
            event.setY(point.y);
            event.setPressure(pressure);
            event.setContact(contact == 1);

            m_eventCallbacks.fireDataEvent(event);
        } catch (Throwable t) {
            s_logger.error("Error during capture callback", t);
        }

    }

    public void clearInput() throws JposException {

        m_points.clear();
        m_dataCount = 0;
    }

    public void endCapture() throws JposException {
        if (!m_capturing) {
            return;
        }
        m_capturing = false;
        m_state = JposConst.JPOS_S_IDLE;
        // Ending a capture also disables the device, so the next capture needs the device enabled
        // again.
        setDeviceEnabled(false);
    }

    public boolean getAutoDisable() throws JposException {
        return false;
    }

    public boolean getCapDisplay() throws JposException {
        return false;
    }

    public boolean getCapRealTimeData() throws JposException {
        return false;
    }

    public boolean getCapUserTerminated() throws JposException {
        return false;
    }

    public int getDataCount() throws JposException {
        return m_dataCount;
    }

    public boolean getDataEventEnabled() throws JposException {
        return false;
    }

    public void setMaximumX(int x) {
        this.m_maxX = x;
    }

    /**
     * Gets the maximum X coordinate value.
     *
     * @return the X coordinate value.
     */
    public final int getMaximumX() throws JposException {
        return m_maxX;
    }

    /**
     * Gets the maximum Y coordinate value.
     *
     * @return the Y coordinate value.
     */
    public final int getMaximumY() throws JposException {
        return m_maxY;
    }

    /**
     * Retrieves the coordinates of the current signature data.
     *
     * @return An array of java.awt.Point objects
     */
    public final Point[] getPointArray() throws JposException {
        return m_points.toArray(new Point[m_points.size()]);
    }

    /**
     * Raw data is not supported by this service.
     *
     * @return always null
     */
    public byte[] getRawData() throws JposException {
        return null; // Do nothing.
    }

    public boolean getRealTimeDataEnabled() throws JposException {
        return false;
    }

    public void setAutoDisable(boolean autoDisable) throws JposException {
        // Ignore this.
    }

    public void setDataEventEnabled(boolean value) throws JposException {
        //ignore
    }

    public void setRealTimeDataEnabled(boolean realTime) throws JposException {
        //ignore
    }

    public void checkHealth(int level) throws JposException {
        //ignore
    }

    public void closeDevice() throws JposException {
        // Calling this twice is harmless. If the native close throws, the state does not become
        // closed, so close can be tried again.
        if (m_state == JposConst.JPOS_S_CLOSED) {
            return;
        }

        try {
            closeEpadDevice();
        } catch (COMException ce) {
            s_logger.error("Unable to close ePad device", ce);
            throw new JposException(JposConst.JPOS_E_FAILURE,
                    "Unable to close device. COM Error: " + ce.getMessage());
        }

        m_state = JposConst.JPOS_S_CLOSED;
    }

    /***********************************************************/
    /******************SERVICE INTERFACE METHODS***************/
    /***********************************************************/

    public void directIO(int command, int[] data, Object object) throws JposException {
        // ignore
    }

    public String getCheckHealthText() throws JposException {
        //ignore
        return null;
    }

    public String getDeviceServiceDescription() throws JposException {
        // ignore
        return null;
    }

    public String getPhysicalDeviceDescription() throws JposException {
        // ignore
        return null;
    }

    public String getPhysicalDeviceName() throws JposException {
        //ignore
        return null;
    }

    public int getState() throws JposException {
        return m_state;
    }

    public void deviceOpenedSuccessfully() {
        // Let the open function continue on its merry way.
        synchronized (m_openDeviceMutex) {
            m_deviceOpened = true;
            m_openDeviceMutex.notify();
        }
    }

    public void openDevice(String logicalDeviceName) throws JposException {
        final String deviceName = logicalDeviceName;

        Runnable epadOpen = new Runnable() {
            public void run() {
                try {
                    // The native open runs on its own thread so the caller can stop waiting after
                    // a bounded time. Success is reported through deviceOpenedSuccessfully, not by
                    // this method returning.
                    openEpadDevice(deviceName);
                } catch (COMException ce) {
                    s_logger.error("Unable to open ePad device.  COM Error: " + ce.getMessage(), ce);
                    // This is assigned before notify, and notify happens under the same monitor,
                    // so the waiting thread sees the error once it wakes.
                    m_openException = ce;
                    synchronized (m_openDeviceMutex) {
                        m_openDeviceMutex.notify();
                    }
                }
            }
        };

        m_openException = null;

        synchronized (m_openDeviceMutex) {
            // Started while this thread holds the monitor, so the open thread cannot notify
            // before the wait below has begun.
            new Thread(epadOpen).start();
            try {
                // Waits at most 5000 ms. An open not reported by then fails below.
                m_openDeviceMutex.wait(5000);
            } catch (InterruptedException ie) {
                s_logger.error("Open timedout attempting to connect to ePad device", ie);
                throw new JposException(JposConst.JPOS_E_FAILURE,
                        "Unable to open device. Open timed out: " + ie.getMessage());
            }
        }

        if (m_openException != null) {
            s_logger.error("Unable to connect to ePad device", m_openException);
            throw new JposException(JposConst.JPOS_E_FAILURE,
                    "Unable to open device: " + m_openException);
        }
        if (!m_deviceOpened) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Unable to open device. Open timed out");
        }

        m_state = JposConst.JPOS_S_IDLE;
    }

    public void enableDevice(boolean flag) throws JposException {
        //ignore   
    }

    public void deleteInstance() throws JposException {
        //ignore
    }
}
