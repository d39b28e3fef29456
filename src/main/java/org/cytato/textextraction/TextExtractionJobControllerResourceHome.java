/*
 * Gives the resource home the shared stateful port type context, and lets each
 * TextExtractionJobControllerResource clean up before the base class removes it.
 */
package org.cytato.textextraction;

import org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext;
import org.cytato.common.core.state.GCUBEWSHome;
import org.cytato.common.core.state.GCUBEWSResource;
import org.globus.wsrf.ResourceException;

/**
 * The home for this class
 * 
 * 
 */
public class TextExtractionJobControllerResourceHome extends GCUBEWSHome {

	/* (non-Javadoc)
	 * @see org.cytato.common.core.state.GCUBEWSHome#getPortTypeContext()
	 */
	@Override
	public CYTATOStatefulPortTypeContext getPortTypeContext() {
		return StatefulContext.getPortTypeContext();
	}
	
	/**
	 * onResourceRemoval runs before super.onRemove, so the resource acts while the home still
	 * holds it. The cast throws ClassCastException for any other resource type.
	 */
	@Override
	protected boolean onRemove(GCUBEWSResource resource) throws ResourceException {
		((TextExtractionJobControllerResource) resource).onResourceRemoval();
		return super.onRemove(resource);
	}
	
	
}
