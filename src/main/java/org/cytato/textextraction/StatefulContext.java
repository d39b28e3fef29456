package org.cytato.textextraction;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext;

/**
 * The port type context for this class and its related PT and resource.
 *
 *
 */
public class StatefulContext extends CYTATOStatefulPortTypeContext {

	/** The port type context. */
	private static CYTATOStatefulPortTypeContext cache;

	static {
		// Built once in the static initialiser; getPortTypeContext() hands this same instance to
		// the factory and to the resource home.
		cache = new StatefulContext();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext#getJNDIName()
	 */
	@Override
	public String getJNDIName() {
		// Sits under the service JNDI name "cytato/textextraction" from ServiceContext.
		return "cytato/textextraction/TextExtractionJobController";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext#getNamespace
	 * ()
	 */
	@Override
	public String getNamespace() {
		// Same string as TextExtractionJobControllerQNames.NS; the resource property QNames are
		// built on it, so keep the two identical.
		return "http://cytato-system.org/namespaces/textextraction/TextExtractionJobController";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext#getServiceContext
	 * ()
	 */
	@Override
	public CYTATOServiceContext getServiceContext() {
		// Ties this port type to the shared service context singleton.
		return ServiceContext.getContext();
	}

	/**
	 * Gets the single instance of PortTypeContext.
	 *
	 * @return single instance of PortTypeContext
	 */
	public static CYTATOStatefulPortTypeContext getPortTypeContext() {
		return cache;
	}

}
