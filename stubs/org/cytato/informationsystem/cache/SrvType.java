/*
 * Stand-in for the Information System's kinds of service (the Information System is a server that
 * cannot be had here): a plain service, or a factory of WS-Resources.
 */
package org.cytato.informationsystem.cache;

public enum SrvType {
	SIMPLE, FACTORY
}
