package com.valtarex.lib.exceptions;

/**
 * Thrown when a method is given an argument it cannot use.
 */
public class ExceptionInvalidArgument extends Exception {
	public ExceptionInvalidArgument() {
		super();
	}

	public ExceptionInvalidArgument(String message) {
		super(message);
	}
}
