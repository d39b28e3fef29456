/*
 * Stand-in for the container's resource context (the hosting container is not part of this
 * project): the container sets, for the calling thread, the endpoint reference that the call
 * targets and the home that holds the resource.
 */
package org.globus.wsrf;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.state.GCUBEWSHome;
import org.cytato.common.core.state.GCUBEWSResource;

public class ResourceContext {

	private static final ThreadLocal<ResourceContext> current = new ThreadLocal<ResourceContext>();

	private final GCUBEWSHome home;

	private final EndpointReferenceType target;

	private ResourceContext(GCUBEWSHome home, EndpointReferenceType target) {
		this.home = home;
		this.target = target;
	}

	/** Called by the container before it hands the call to the port type. */
	public static void setResourceContext(GCUBEWSHome home, EndpointReferenceType target) {
		current.set(new ResourceContext(home, target));
	}

	public static ResourceContext getResourceContext() throws ResourceException {
		ResourceContext context = current.get();
		if (context == null) {
			throw new ResourceException("No call is in progress on this thread", null);
		}
		return context;
	}

	public GCUBEWSResource getResource() throws ResourceException {
		return home.find(target.getKey());
	}
}
