package org.cytato.textextraction.stubs;

/**
 * Response of the controller's cancel.
 */
public class CancelResponse {
}
