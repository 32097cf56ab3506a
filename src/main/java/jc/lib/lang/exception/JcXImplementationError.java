/*
 * Unchecked exception with a message; getIdField throws it for unannotated classes.
 */
package jc.lib.lang.exception;

public class JcXImplementationError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JcXImplementationError(final String pMessage) {
		super(pMessage);
	}
}
