/*
 * Carries the factory's input. The created resource keeps each of these values, which the
 * controller test checks both in memory and after reloading the resource from its store.
 */
package org.cytato.textextraction.stubs;

/**
 * Request of the factory's createResource: the repository and how its records are extracted.
 */
public class CreateResource {

	/**
	 * Exposed as the RP_REPOSITORY_ID resource property.
	 */
	private String repositoryID;

	private String servletURI;

	private String dtsInputCollectionID;

	private String ftpLocationDirectory;

	/**
	 * In the tests, startPage and size are placeholders: the submitted JDL holds page=N and
	 * count=100 in their place.
	 */
	private String queryToSubmit;

	/**
	 * With 250 records and a batch size of 100 the tests expect three jobs, pages 1 to 3; 600
	 * records give pages 1 to 6.
	 */
	private int repositoryNumberOfRecords;

	private String ftpHost;

	private int batchSize;

	public String getRepositoryID() {
		return repositoryID;
	}

	public void setRepositoryID(String repositoryID) {
		this.repositoryID = repositoryID;
	}

	public String getServletURI() {
		return servletURI;
	}

	public void setServletURI(String servletURI) {
		this.servletURI = servletURI;
	}

	public String getDTSInputCollectionID() {
		return dtsInputCollectionID;
	}

	public void setDTSInputCollectionID(String dtsInputCollectionID) {
		this.dtsInputCollectionID = dtsInputCollectionID;
	}

	public String getFTPLocationDirectory() {
		return ftpLocationDirectory;
	}

	public void setFTPLocationDirectory(String ftpLocationDirectory) {
		this.ftpLocationDirectory = ftpLocationDirectory;
	}

	public String getQueryToSubmit() {
		return queryToSubmit;
	}

	public void setQueryToSubmit(String queryToSubmit) {
		this.queryToSubmit = queryToSubmit;
	}

	public int getRepositoryNumberOfRecords() {
		return repositoryNumberOfRecords;
	}

	public void setRepositoryNumberOfRecords(int repositoryNumberOfRecords) {
		this.repositoryNumberOfRecords = repositoryNumberOfRecords;
	}

	public String getFTPHost() {
		return ftpHost;
	}

	public void setFTPHost(String ftpHost) {
		this.ftpHost = ftpHost;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
}
