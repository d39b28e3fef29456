package org.cytato.textextraction.stubs;

/**
 * Response of the controller's start.
 */
public class StartResponse {
}
