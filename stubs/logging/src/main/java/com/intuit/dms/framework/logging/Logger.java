/*
 * Stand-in for the framework's logger, which is not served: only the members the module calls,
 * handing on to java.util.logging.
 */
package com.intuit.dms.framework.logging;

import java.util.logging.Level;

public class Logger {
	private final java.util.logging.Logger m_logger;

	private Logger(java.util.logging.Logger logger) {
		m_logger = logger;
	}

	public static Logger getLogger(Class<?> owner) {
		return new Logger(java.util.logging.Logger.getLogger(owner.getName()));
	}

	public void error(String message, Throwable t) {
		m_logger.log(Level.SEVERE, message, t);
	}
}
