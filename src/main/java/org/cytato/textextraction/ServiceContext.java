package org.cytato.textextraction;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.utils.logging.CYTATOLog;

/**
 * This class manages the service context. It extends the base service context,
 * providing it with a valid service name that matches the one declared in the
 * service deployment descriptor.
 */
public class ServiceContext extends CYTATOServiceContext {

	/**
	 * Logger.
	 */
	static CYTATOLog logger = new CYTATOLog(ServiceContext.class);

	/**
	 * Cache for this class.
	 */
	private static ServiceContext cache = new ServiceContext();

	/**
	 * This method returns the service context for the current service.
	 *
	 * @return the service context
	 */
	public static ServiceContext getContext() {
		// The single instance is created when the class loads, so every caller, including the
		// factory, the port type context and the home, shares this one context.
		return cache;
	}

	/**
	 * Private constructor.
	 */
	private ServiceContext() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.cytato.common.core.contexts.CYTATOServiceContext#getJNDIName()
	 */
	@Override
	public String getJNDIName() {
		// StatefulContext's JNDI name is nested under this value, so the two must be changed
		// together.
		return "cytato/textextraction";
	}

        /**
         * Called by the base context once the service is ready; it forwards to
         * TextExtractionJobController.ready(), whose body is empty.
         */
        protected void onReady() {
            TextExtractionJobController.ready();
        }
}
