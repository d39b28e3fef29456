/*
 * Stand-in for the container's WS-Resource (the hosting container is not part of this project).
 * Its resource properties are lists named by the resource's property names, in the namespace of
 * its port type; a change to one stores the resource through its home's persistence delegate.
 */
package org.cytato.common.core.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.utils.logging.CYTATOLog;

public abstract class GCUBEWSResource {

	private static final CYTATOLog logger = new CYTATOLog(GCUBEWSResource.class);

	private GCUBEWSResourceKey id;

	private GCUBEWSHome home;

	private final ResourcePropertySet propertySet = new ResourcePropertySet();

	public abstract String[] getPropertyNames();

	/** Called by the home when it creates the resource, with the arguments given to create. */
	protected abstract void initialise(Object... args) throws Exception;

	void setHome(GCUBEWSHome home, GCUBEWSResourceKey id) {
		this.home = home;
		this.id = id;
	}

	public GCUBEWSResourceKey getID() {
		return id;
	}

	public ResourcePropertySet getResourcePropertySet() {
		return propertySet;
	}

	public void store() {
		try {
			home.getPersistenceDelegate().store(this);
		} catch (Exception e) {
			logger.error("Unable to store resource " + id, e);
		}
	}

	public EndpointReferenceType getEPR() {
		return new EndpointReferenceType(home.getPortTypeContext().getJNDIName(), id);
	}

	public class ResourcePropertySet {

		private final Map<QName, List<Object>> properties = new HashMap<QName, List<Object>>();

		private final List<String> scope = new ArrayList<String>();

		public synchronized List<Object> get(QName name) {
			if (properties.isEmpty()) {
				for (String property : getPropertyNames()) {
					properties.put(new QName(home.getPortTypeContext().getNamespace(), property), new ResourceProperty());
				}
			}
			return properties.get(name);
		}

		public List<Object> get(String name) {
			return get(new QName(home.getPortTypeContext().getNamespace(), name));
		}

		/** The scopes of the resource. */
		public List<String> getScope() {
			return scope;
		}
	}

	/**
	 * A resource property. Emptying it does not store the resource, since the resource's state
	 * needs a value in each property; the value put in next stores it.
	 */
	private class ResourceProperty extends ArrayList<Object> {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(Object value) {
			super.add(value);
			store();
			return true;
		}

		@Override
		public Object set(int index, Object value) {
			Object previous = super.set(index, value);
			store();
			return previous;
		}
	}
}
