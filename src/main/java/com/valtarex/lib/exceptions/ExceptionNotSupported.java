package com.valtarex.lib.exceptions;

/**
 * Thrown when an operation or message is not supported.
 */
public class ExceptionNotSupported extends RuntimeException {
	public ExceptionNotSupported() {
		super();
	}
}
