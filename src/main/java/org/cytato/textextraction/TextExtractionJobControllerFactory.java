package org.cytato.textextraction;

import java.rmi.RemoteException;

import org.apache.axis.components.uuid.UUIDGen;
import org.apache.axis.components.uuid.UUIDGenFactory;
import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.CYTATOStatefulPortTypeContext;
import org.cytato.common.core.faults.CYTATOFault;
import org.cytato.common.core.faults.CYTATORetrySameFault;
import org.cytato.common.core.faults.CYTATOUnrecoverableException;
import org.cytato.common.core.porttypes.CYTATOPortType;
import org.cytato.common.core.state.GCUBEWSResourceKey;
import org.cytato.common.core.utils.logging.CYTATOLog;
import org.cytato.textextraction.stubs.CreateResource;
import org.cytato.textextraction.stubs.CreateResourceResponse;

/**
 * The TextExtractionJobController port type factory
 * 
 * 
 */
public class TextExtractionJobControllerFactory extends CYTATOPortType {
	CYTATOLog logger = new CYTATOLog(TextExtractionJobControllerFactory.class);

	/** The Constant uuidGen. */
	private static final UUIDGen uuidGen = UUIDGenFactory.getUUIDGen();
	
	// / Factory operation

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.cytato.textextraction.stubs.TextExtractionJobControllerFactoryPortType
	 * #createResource
	 * (org.cytato.textextraction.stubs.CreateResource)
	 */
	public CreateResourceResponse createResource(CreateResource request)
			throws CYTATOFault {
		try {
			// Logs every request field, so a null field shows up as "null" and not as an error.
			logger.debug("CreateResource called... with params: " + request.getRepositoryID() + ", " + request.getServletURI() + ", " + request.getDTSInputCollectionID()
					 + ", " + request.getFTPLocationDirectory() + ", " + request.getQueryToSubmit()
					 + ", " + request.getRepositoryNumberOfRecords() + ", " + request.getFTPHost() + ", " + request.getBatchSize());
			// The retry-same fault that create() raises reaches the caller as it is; any other
			// exception is replaced by an unrecoverable fault.
			return create(request.getRepositoryID(), request.getServletURI(), request.getDTSInputCollectionID(),
					request.getFTPLocationDirectory(), request.getQueryToSubmit(),
					request.getRepositoryNumberOfRecords(), request.getFTPHost(), request.getBatchSize());
		} catch (CYTATORetrySameFault e) {
			throw e;
		} catch (Exception e) {
			logger.error("Unable to create lookup resource", e);
			throw new CYTATOUnrecoverableException(e)
					.toFault("*** In LookupFactoryService.createResource ***");
		}
	}

	// / Helper functions
	/**
	 * Creates the resource.
	 * 
	 * @param repositoryID
	 *            the repository id
	 * @param servletURI
	 *            the servlet uri
	 * @param dtsInputCollectionID
	 *            the dts input collection id
	 * @param ftpLocation
	 *            the ftp location
	 * @param queryToSubmit
	 *            the query to submit
	 * @param repositoryNumberOfRecords
	 *            the repository number of records
	 * @param ftpHost
	 *            the ftp host
	 * @param batchSize
	 *            the batch size
	 * 
	 * @return the create resource response
	 * @throws RemoteException
	 *             the remote exception
	 */
	private CreateResourceResponse create(String repositoryID,
			String servletURI, String dtsInputCollectionID, String ftpLocation,
			String queryToSubmit, int repositoryNumberOfRecords,
			String ftpHost, int batchSize) throws RemoteException {
		TextExtractionJobControllerResource resource = null;
		CreateResourceResponse response = new CreateResourceResponse();
		try {
			CYTATOStatefulPortTypeContext ptctx = StatefulContext.getPortTypeContext();
			// A fresh random UUID is used for each call, so identical requests still create
			// separate resources with distinct keys.
			GCUBEWSResourceKey key = ptctx.makeKey(uuidGen.nextUUID());
			// The values reach the resource positionally. The key comes first, then the request
			// fields in this order. Reordering the array changes which value each field gets.
			resource = (TextExtractionJobControllerResource) ptctx
					.getWSHome().create(
							key,
							new Object[] { key, repositoryID, servletURI,
									dtsInputCollectionID, ftpLocation,
									queryToSubmit, repositoryNumberOfRecords,
									ftpHost, batchSize });
			// The endpoint reference is set before store(). If store() throws, the response is
			// discarded and the caller gets a fault, not the reference.
			response.setEndpointReference(resource.getEPR());
			resource.store();
			return response;
		} catch (Exception e) {
			logger.error("*** Unable to create lookup resource ***", e);
			// Only the cause's message travels in the fault; the full stack trace is in the log
			// line above.
			throw new CYTATORetrySameFault(" *** Unable to create lookup resource *** " + e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.cytato.common.core.porttypes.CYTATOPortType#getServiceContext()
	 */
	@Override
	protected CYTATOServiceContext getServiceContext() {
		return ServiceContext.getContext();
	}
}
