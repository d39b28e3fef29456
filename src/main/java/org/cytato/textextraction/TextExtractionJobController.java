package org.cytato.textextraction;

import java.net.InetAddress;
import java.rmi.RemoteException;

import org.cytato.common.core.utils.logging.CYTATOLog;
import org.cytato.textextraction.stubs.Cancel;
import org.cytato.textextraction.stubs.CancelResponse;
import org.cytato.textextraction.stubs.Start;
import org.cytato.textextraction.stubs.StartResponse;
import org.globus.wsrf.ResourceContext;

/**
 * The implementation of the TextExtractionJobController porttype
 * 
 * 
 */
public class TextExtractionJobController {

	String hostName = "";
	
	/** The Constant logger. */
	static CYTATOLog logger = new CYTATOLog(TextExtractionJobController.class);

	/**
	 * Instantiates a new text extraction job controller.
	 * 
	 * @throws RemoteException
	 *             the remote exception
	 */
	public TextExtractionJobController() throws RemoteException {
		try {
			// The host name is resolved once per instance. If it fails, construction aborts with a
			// RemoteException, so no controller exists without a local host name.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			logger.error("Cannot set hostname");
			logger.error(e.toString());
			throw new RemoteException("Exception when getting hostname", e);
		}
		logger.debug("TextExtractionJobController constructed");
	}
	
	/**
	 * Hook invoked from ServiceContext.onReady(); it has no body, so readiness triggers nothing
	 * here.
	 */
	public static void ready(){
           
        }

	/**
	 * Start.
	 * 
	 * @param start
	 *            the start
	 * 
	 * @return the start response
	 * @throws RemoteException
	 */
	public StartResponse start(Start start) throws RemoteException {
		// Both operations delegate to the resource resolved for the current request; the
		// controller keeps no job state of its own.
		return getResource().start(start);
	}

	/**
	 * Cancel.
	 * 
	 * @param cancel
	 *            the cancel
	 * 
	 * @return the cancel response
	 * @throws RemoteException
	 */
	public CancelResponse cancel(Cancel cancel) throws RemoteException {
		return getResource().cancel(cancel);
	}

	/**
	 * Gets the resource.
	 * 
	 * @return the resource
	 * @throws RemoteException
	 *             the remote exception
	 */
	private TextExtractionJobControllerResource getResource()
			throws RemoteException {
		Object resource = null;
		try {
			// Any lookup failure is turned into a RemoteException for the caller.
			resource = ResourceContext.getResourceContext().getResource();
		} catch (Exception e) {
			logger.error("Unable to get the OpenSearchService resource");
			throw new RemoteException("Unable to access resource.", e);
		}
		// The cast throws ClassCastException if the resolved resource is of another type.
		return (TextExtractionJobControllerResource) resource;
	}

}
