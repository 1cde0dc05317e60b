/*
 * Data event carrying one pen sample: position, button, orientation, angle, pressure, contact and
 * a validity flag, all filled through setters after construction. SignatureCapturePanel casts each
 * incoming DataEvent to this type and reads only getPoint.
 */
package com.intuit.dms.jpos.signature;

import java.awt.Point;

import jpos.events.DataEvent;

public class SignatureDataEvent extends DataEvent
{

	private int m_x;
	private int m_y;
	private int m_button;
	private int m_orientation;
	private int m_angle;
	private int m_pressure;
	/**
	 * Validity and contact start false and the numeric fields start at zero until a setter runs.
	 */
	private boolean m_isValid = false;
	private boolean m_contact = false;

	public SignatureDataEvent(Object source, int status)
	{
		super(source, status);
	}
	
	public final Point getPoint()
	{
		// A new Point is built on each call, so changing the returned object leaves the event
		// unchanged.
		return new Point(m_x, m_y);
	}

	public final boolean isValid()
	{
		return m_isValid;
	}
	
	public final void setValid(boolean inInputData)
	{
		m_isValid = inInputData;
	}
	
	public final int getAngle()
	{
		return m_angle;
	}

	public final void setAngle(int inAngle)
	{
		m_angle = inAngle;
	}

	public final int getButton()
	{
		return m_button;
	}

	public final void setButton(int inButton)
	{
		m_button = inButton;
	}

	public final int getOrientation()
	{
		return m_orientation;
	}

	public final void setOrientation(int inOrientation)
	{
		m_orientation = inOrientation;
	}

	public final int getPressure()
	{
		return m_pressure;
	}
	
	public final void setPressure(int inPressure)
	{
		m_pressure = inPressure;
	}

	public final boolean getContact()
	{
		return m_contact;
	}
	
	public final void setContact(boolean inContact)
	{
		m_contact = inContact;
	}

	public final int getX()
	{
		return m_x;
	}

	public final void setX(int inX)
	{
		m_x = inX;
	}

	public final int getY()
	{
		return m_y;
	}

	public final void setY(int inY)
	{
		m_y = inY;
	}
}
