package org.cytato.textextraction;

import javax.xml.namespace.QName;

/**
 * The Interface TextExtractionJobControllerQNames.
 * 
 * 
 */
public interface TextExtractionJobControllerQNames {

	/** The Constant NS. */
	public static final String NS = "http://cytato-system.org/namespaces/textextraction/TextExtractionJobController";

	/** The Constant RP_REPOSITORY_ID. */
	public static final QName RP_REPOSITORY_ID = new QName(NS, "RepositoryID");
	
	/** The Constant RP_JOBS. */
	public static final QName RP_JOBS = new QName(NS, "Jobs");
	
	/** The Constant RP_QUERY_TO_SUBMIT. */
	public static final QName RP_QUERY_TO_SUBMIT = new QName(NS, "QueryToSubmit");
	
	/** The Constant RP_DTS_INPUT_COLLECTION_ID. */
	public static final QName RP_DTS_INPUT_COLLECTION_ID = new QName(NS, "DTSInputCollectionID");

	/** The Constant RP_STATUS. */
	public static final QName RP_STATUS = new QName(NS, "Status");

	/** The Constant RP_SERVLET_URI. */
	public static final QName RP_SERVLET_URI= new QName(NS, "ServletURI");
	
	/** The Constant RP_FTP_LOCATION_DIRECTORY. */
	public static final QName RP_FTP_LOCATION_DIRECTORY = new QName(NS, "FTPLocationDirectory");
	
	/** The Constant RP_REPOSITORY_NUMBER_OF_RECORDS. */
	public static final QName RP_REPOSITORY_NUMBER_OF_RECORDS = new QName(NS, "RepositoryNumberOfRecords");
	
	/** The Constant RP_NUMBER_OF_COMPLETED_JOBS. */
	public static final QName RP_NUMBER_OF_COMPLETED_JOBS = new QName(NS, "NumberOfCompletedJobs");
	
	/** The Constant RP_FTP_HOST. */
	public static final QName RP_FTP_HOST = new QName(NS, "FTPHost");
	
	/** The Constant RP_BATCHSIZE. */
	public static final QName RP_BATCHSIZE = new QName(NS, "BatchSize");
	
	/** The Constant RESOURCE_PROPERTIES. */
	public static final QName RESOURCE_PROPERTIES = new QName(NS, 
			"TextExtractionJobControllerResourceProperties");

}
