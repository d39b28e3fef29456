/*
 * Adds the resource's own state to the base file persistence, using one stream per direction. On
 * store, the base class writes first and the resource appends its state. On load, the two parts
 * are read back in that same order.
 */
package org.cytato.textextraction;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.cytato.common.core.persistence.GCUBEWSFilePersistenceDelegate;

/**
 * The persistence delegate for the TextExtractionJobControllerResource
 * 
 * 
 */
public class TextExtractionJobControllerResourcePersistenceDelegate
		extends
		GCUBEWSFilePersistenceDelegate<TextExtractionJobControllerResource> {

	/* (non-Javadoc)
	 * @see org.cytato.common.core.persistence.GCUBEWSFilePersistenceDelegate#onLoad(org.cytato.common.core.state.GCUBEWSResource, java.io.ObjectInputStream)
	 */
	@Override
	protected void onLoad(TextExtractionJobControllerResource resource,
			ObjectInputStream ois) throws Exception {
		// The base state is read first so that the stream position matches what onStore wrote.
		// resource.onLoad then reads the remaining part, with true passed as its second argument.
		super.onLoad(resource, ois);		
		resource.onLoad(ois, true);
	}
	
	/* (non-Javadoc)
	 * @see org.cytato.common.core.persistence.GCUBEWSFilePersistenceDelegate#onStore(org.cytato.common.core.state.GCUBEWSResource, java.io.ObjectOutputStream)
	 */
	@Override
	protected void onStore(TextExtractionJobControllerResource resource,
			ObjectOutputStream oos) throws Exception {
		// This order, base first and then resource, must mirror onLoad, or loading reads the wrong
		// bytes.
		super.onStore(resource, oos);
		resource.onStore(oos);
	}
}
