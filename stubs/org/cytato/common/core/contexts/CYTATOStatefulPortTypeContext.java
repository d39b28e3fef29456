/*
 * Stand-in for the container's stateful port type context (the hosting container is not part of
 * this project). Its home is the one that the deployment descriptor, deploy-jndi-config.xml on the
 * class path, declares under the port type's JNDI name.
 */
package org.cytato.common.core.contexts;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cytato.common.core.persistence.GCUBEWSFilePersistenceDelegate;
import org.cytato.common.core.state.GCUBEWSHome;
import org.cytato.common.core.state.GCUBEWSResource;
import org.cytato.common.core.state.GCUBEWSResourceKey;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class CYTATOStatefulPortTypeContext {

	private GCUBEWSHome home;

	public abstract String getJNDIName();

	public abstract String getNamespace();

	public abstract CYTATOServiceContext getServiceContext();

	public GCUBEWSResourceKey makeKey(String value) {
		return new GCUBEWSResourceKey(value);
	}

	/**
	 * Built once from the first service element whose name equals getJNDIName, by reflection on
	 * its home's class, resourceClass and persistenceDelegateClass, then cached; a missing
	 * descriptor or match throws IllegalStateException and leaves home null, so a later call tries
	 * again.
	 */
	@SuppressWarnings("unchecked")
	public synchronized GCUBEWSHome getWSHome() throws Exception {
		if (home == null) {
			InputStream descriptor = getClass().getClassLoader().getResourceAsStream("deploy-jndi-config.xml");
			if (descriptor == null) {
				throw new IllegalStateException("deploy-jndi-config.xml is not on the class path");
			}
			NodeList services;
			try {
				services = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor)
						.getElementsByTagName("service");
			} finally {
				descriptor.close();
			}
			for (int i = 0; i < services.getLength() && home == null; i++) {
				Element service = (Element) services.item(i);
				if (service.getAttribute("name").equals(getJNDIName())) {
					Element declared = (Element) service.getElementsByTagName("home").item(0);
					GCUBEWSHome created = (GCUBEWSHome) Class.forName(declared.getAttribute("class")).newInstance();
					created.setResourceClass((Class<? extends GCUBEWSResource>) Class.forName(declared
							.getAttribute("resourceClass")));
					created.setPersistenceDelegate((GCUBEWSFilePersistenceDelegate<?>) Class.forName(
							declared.getAttribute("persistenceDelegateClass")).newInstance());
					home = created;
				}
			}
			if (home == null) {
				throw new IllegalStateException("No home is declared for " + getJNDIName());
			}
		}
		return home;
	}
}
