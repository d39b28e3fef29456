/*
 * Stand-in for the container's logger (the hosting container is not part of this project); it
 * hands on to commons-logging.
 */
package org.cytato.common.core.utils.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CYTATOLog {

	private final Log log;

	public CYTATOLog(Class<?> owner) {
		log = LogFactory.getLog(owner);
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void debug(Object message, Throwable t) {
		log.debug(message, t);
	}

	public void error(Object message) {
		log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}
}
