/*
 * Stand-in for the container's scope (the hosting container is not part of this project): an
 * infrastructure, optionally a virtual organisation within it and a virtual research environment
 * within that, written /a, /a/b or /a/b/c.
 */
package org.cytato.common.core.scope;

public class CYTATOScope {

	private final String expression;

	private CYTATOScope(String expression) {
		this.expression = expression;
	}

	public static CYTATOScope getScope(String expression) throws MalformedScopeExpressionException {
		if (expression == null || !expression.matches("(/[^/\\s]+){1,3}")) {
			throw new MalformedScopeExpressionException("Malformed scope: " + expression);
		}
		return new CYTATOScope(expression);
	}

	@Override
	public String toString() {
		return expression;
	}

	public static class MalformedScopeExpressionException extends Exception {

		private static final long serialVersionUID = 1L;

		public MalformedScopeExpressionException(String message) {
			super(message);
		}
	}
}
