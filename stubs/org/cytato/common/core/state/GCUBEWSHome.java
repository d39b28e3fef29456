/*
 * Stand-in for the container's WS-Resource home (the hosting container is not part of this
 * project). It keeps the resources it has created or loaded, and loads through its persistence
 * delegate a resource that was stored before, by this process or an earlier one.
 */
package org.cytato.common.core.state;

import java.util.HashMap;
import java.util.Map;

import org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext;
import org.cytato.common.core.persistence.GCUBEWSFilePersistenceDelegate;
import org.cytato.common.core.scope.CYTATOScope;
import org.globus.wsrf.ResourceException;

public abstract class GCUBEWSHome {

	private Class<? extends GCUBEWSResource> resourceClass;

	private GCUBEWSFilePersistenceDelegate<GCUBEWSResource> persistenceDelegate;

	private final Map<GCUBEWSResourceKey, GCUBEWSResource> resources = new HashMap<GCUBEWSResourceKey, GCUBEWSResource>();

	public abstract CYTATOStatefulPortTypeContext getPortTypeContext();

	public void setResourceClass(Class<? extends GCUBEWSResource> resourceClass) {
		this.resourceClass = resourceClass;
	}

	@SuppressWarnings("unchecked")
	public void setPersistenceDelegate(GCUBEWSFilePersistenceDelegate<?> persistenceDelegate) {
		this.persistenceDelegate = (GCUBEWSFilePersistenceDelegate<GCUBEWSResource>) persistenceDelegate;
	}

	public GCUBEWSFilePersistenceDelegate<GCUBEWSResource> getPersistenceDelegate() {
		return persistenceDelegate;
	}

	/**
	 * Does not store the new resource, so until a property change or store writes it, find in
	 * another process fails with ResourceException.
	 */
	public synchronized GCUBEWSResource create(GCUBEWSResourceKey key, Object... args) throws ResourceException {
		GCUBEWSResource resource = newResource(key);
		CYTATOScope scope = getPortTypeContext().getServiceContext().getScope();
		if (scope != null) {
			resource.getResourcePropertySet().getScope().add(scope.toString());
		}
		try {
			resource.initialise(args);
		} catch (Exception e) {
			throw new ResourceException("Unable to initialise resource " + key, e);
		}
		resources.put(key, resource);
		return resource;
	}

	/**
	 * A key not held in memory is loaded from stored state into a new instance; the resource class
	 * and persistence delegate must be set first.
	 */
	public synchronized GCUBEWSResource find(GCUBEWSResourceKey key) throws ResourceException {
		GCUBEWSResource resource = resources.get(key);
		if (resource == null) {
			resource = newResource(key);
			try {
				persistenceDelegate.load(resource);
			} catch (Exception e) {
				throw new ResourceException("No resource can be found for key " + key, e);
			}
			resources.put(key, resource);
		}
		return resource;
	}

	public synchronized void remove(GCUBEWSResourceKey key) throws ResourceException {
		onRemove(find(key));
	}

	/** Forgets the resource and deletes its stored state. */
	protected boolean onRemove(GCUBEWSResource resource) throws ResourceException {
		resources.remove(resource.getID());
		return persistenceDelegate.remove(resource);
	}

	private GCUBEWSResource newResource(GCUBEWSResourceKey key) throws ResourceException {
		try {
			GCUBEWSResource resource = resourceClass.newInstance();
			resource.setHome(this, key);
			return resource;
		} catch (Exception e) {
			throw new ResourceException("Unable to instantiate " + resourceClass, e);
		}
	}
}
