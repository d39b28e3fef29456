package org.cytato.textextraction.stubs;

/**
 * Request of the controller's cancel.
 */
public class Cancel {
}
