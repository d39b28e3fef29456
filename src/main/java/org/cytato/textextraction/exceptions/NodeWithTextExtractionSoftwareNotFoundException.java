package org.cytato.textextraction.exceptions;

/**
 * No node of the scope has the text-extraction software.
 */
public class NodeWithTextExtractionSoftwareNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeWithTextExtractionSoftwareNotFoundException(String message) {
		super(message);
	}
}
