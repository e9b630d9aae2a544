/*
 * Unchecked exception that carries only a reason message.
 */
package com.lanvotro.eclipse.core.util;

public class UtilException extends RuntimeException {
	private static final long serialVersionUID = 3256725099892453428L;

	public UtilException(String reason) {
		super(reason);
	}
}
