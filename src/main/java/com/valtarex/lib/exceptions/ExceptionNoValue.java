package com.valtarex.lib.exceptions;

/**
 * Thrown when no value is available.
 */
public class ExceptionNoValue extends Exception {
	public ExceptionNoValue() {
		super();
	}
}
